/*
 * Stands in for edu.stanford.smi.protegex.owl.jena.JenaOWLModel of the Protégé-OWL plug-in, used
 * by Tools > OWLViz. Plain stand-in: holds no ontology.
 */
package edu.stanford.smi.protegex.owl.jena;

public class JenaOWLModel
{
}
