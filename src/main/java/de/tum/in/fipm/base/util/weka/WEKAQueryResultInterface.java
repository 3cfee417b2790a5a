package de.tum.in.fipm.base.util.weka;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.util.SQLTypeDomain;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

import weka.classifiers.trees.J48;
import weka.clusterers.EM;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

/**
 * This class provides interface methods for converting an QueryResult
 * to WEKA Instances and to its relational ARFF format.
 */
public final class WEKAQueryResultInterface {
    /**
     * This method converts an QueryResult to WEKA Instances.
     * 
     * @param qr
     * @return converted instances
     */
    public static Instances toInstances(QueryResult qr, int classIndex, boolean weighted) {
        // A negative or too large index falls back to the last column, e.g. -1 with 5 columns
        // gives 4.
        classIndex = classIndex < 0 || classIndex >= qr.getColumnCount() ? qr.getColumnCount() - 1 : classIndex;
        
        //calculate class weights
        Hashtable<String,Integer> classCounts = new Hashtable<String,Integer>();
        
        //create Attributes of instances
        FastVector attInfo = new FastVector(qr.getColumnCount());
        for (int ai = 0; ai < qr.getColumnCount(); ai++) {
            //if textual data or class attribute then use WEKA Attribute
            boolean nominal = SQLTypeDomain.isChild(qr.getColumnSig(ai).getSQLType(), "TXT") || ai == classIndex;
            
            //create attribute information wrapper
            FastVector attValues = null;
            if (nominal) {
                attValues = new FastVector();
                for (int val = 0; val < qr.getRowCount(); val++) {
                    // Elements of nominal columns must not be null, since toString is called on
                    // them. Values are collected in order of first appearance, and duplicates are
                    // kept once, which fixes each value's index.
                    String s = qr.getElement(val,ai).toString();
                    
                    if (nominal && !attValues.contains(s)) {
                        attValues.addElement(s);
                    }
                    
                    //update class counts
                    if (ai == classIndex && weighted) {
                        Integer cc = classCounts.get(s);
                        cc = (cc == null)?new Integer(1):new Integer(cc.intValue()+1);
                        classCounts.put(s,cc);
                    }
                }
            }
           
            //add attribute info to attributes
            attInfo.addElement(nominal ? new Attribute(qr.getColumnName(ai),attValues) : new Attribute(qr.getColumnName(ai)));
        }
        
        //calculate weight of biggest class
        int maxCount = 0;
        // maxCount is the size of the largest class, the reference for the weights below.
        if (weighted) {
            for (Iterator<String> i = classCounts.keySet().iterator(); i.hasNext(); ) {
                int c = classCounts.get(i.next()).intValue(); 
                maxCount = (c > maxCount)?c:maxCount;
            }
        }
        
        // An unnamed result gets the relation name "null", because Instances needs a name.
        Instances ret = new Instances(qr.getName() != null ? qr.getName() : "null",
                attInfo, qr.getRowCount());
        ret.setClassIndex(classIndex);
        
        //add all rows as instances
        for (int ri = 0; ri < qr.getRowCount(); ri++) {
            Instance inst = new Instance(qr.getColumnCount());
            inst.setDataset(ret);
            
            //add all values to instance
            for (int ci = 0; ci < qr.getColumnCount(); ci++) {
                String attVal = qr.getElement(ri,ci).toString();
                // An empty string marks a missing value.
                boolean missing = attVal == null || "".equals(attVal);
                
                //handle class values special
                if (ci == classIndex) {
                    if (missing)
                        inst.setClassMissing();
                    else {
                        inst.setClassValue(attVal);
                        
                        if (weighted)
                            inst.setWeight((double) maxCount/classCounts.get(attVal).intValue());
                    }
                    
                    // Skips the general handling so the class value set above is not overwritten.
                    continue;
                }
                
                //handle non-existing values
                if (missing) {
                    inst.setValue(ci,Instance.missingValue());
                    continue;
                }
                
                if (ret.attribute(ci).isNominal())
                    inst.setValue(ci,attVal);
                else
                    //TODO: if not a number but a string, then try to find the
                    //duplicate string in the attribute and reuse it as StringAttribute
                    try {
                        // Text that does not parse as a number becomes missing after the stack
                        // trace is printed; the conversion goes on.
                        inst.setValue(ci,Double.parseDouble(attVal));
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                        inst.setValue(ci,Instance.missingValue());
                    }
            }
            
            ret.add(inst);
        }

        return ret;
    }
    
    /**
     * This method converts an QueryResult to WEKA Instances.
     * 
     * @param qr
     * @return converted instances
     */
    public static Instances toInstances(QueryResult qr) {
        // The last column is the class, and rows are not weighted.
        return toInstances(qr,-1);
    }
    
    public static Instances toInstances(QueryResult qr, boolean weighted) {
        return toInstances(qr,-1,weighted);
    }
    
    /**
     * This method converts an QueryResult to WEKA Instances.
     * 
     * @param qr
     * @return converted instances
     */
    public static Instances toInstances(QueryResult qr, int classIndex) {
        return toInstances(qr,classIndex,false);
    }
    
    
    /**
     * Only columns whose flag is true become attributes, in column order. The array must have at
     * least one entry per column. No class index is set, and only TXT columns become nominal.
     */
    public static Instances toInstances(QueryResult qr, boolean[] arguments) {
    	
    	int num_attributes = 0;
    	for (int i = 0; i < arguments.length; i++){
    		if (arguments[i] == true){
    			num_attributes += 1;
    		}
    	}
    	
        //create Attributes of instances
        FastVector attInfo = new FastVector(num_attributes);
        for (int ai = 0; ai < qr.getColumnCount(); ai++) {
            
        	if (arguments[ai] == true){
        
        	//if textual data then use nominal WEKA Attribute
            boolean nominal = SQLTypeDomain.isChild(qr.getColumnSig(ai).getSQLType(), "TXT");
            
            //create attribute information wrapper
            FastVector attValues = null;
            if (nominal) {
                attValues = new FastVector();
                for (int val = 0; val < qr.getRowCount(); val++) {
                    String s = qr.getElement(val,ai).toString();
                    
                    if (nominal && !attValues.contains(s)) {
                        attValues.addElement(s);
                    }
                }
            }
           
            //add attribute info to attributes
            attInfo.addElement(nominal ? new Attribute(qr.getColumnName(ai),attValues) : new Attribute(qr.getColumnName(ai)));
        }
        }
        
        Instances ret = new Instances(qr.getName() != null ? qr.getName() : "null",
                attInfo, qr.getRowCount());
      
        //add all rows as instances
        for (int ri = 0; ri < qr.getRowCount(); ri++) {
            Instance inst = new Instance(num_attributes);
            inst.setDataset(ret);
            
            int temp_attribute = 0;
            
            //add all values to instance
            for (int ci = 0; ci < qr.getColumnCount(); ci++) {
            	            		
                if (arguments[ci] == true){
                
                Object attVal = qr.getElement(ri,ci);
                // Here the raw element is tested, so both null and an empty string count as
                // missing.
                boolean missing = attVal == null || "".equals(attVal);
                                
                //handle non-existing values
                if (missing) {
                    inst.setValue(temp_attribute,Instance.missingValue());
                }else if (SQLTypeDomain.isChild(qr.getColumnSig(ci).getSQLType(),"TXT")){
                	inst.setValue(temp_attribute,attVal.toString());
                }else
                    //TODO: if not a number but a string, then try to find the
                    //duplicate string in the attribute and reuse it as StringAttribute
                    try {
                        inst.setValue(temp_attribute,Double.parseDouble(attVal.toString()));
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                        inst.setValue(temp_attribute,Instance.missingValue());
                    }
                
                // The attribute index advances only for selected columns, e.g. flags
                // {true,false,true} put column 2 into attribute 1.
                temp_attribute++;
                }

            }
            
            ret.add(inst);
       
        }

        return ret;
    }
    
    /**
     * Every column becomes an attribute, with no class, as the clusterer below needs.
     */
    public static Instances toInstancesNoClass(QueryResult qr) {
    	boolean[] attribs = new boolean[qr.getColumnCount()];
    	Arrays.fill(attribs, true);
        return toInstances(qr,attribs);
    }
    
    public static String toARFF(QueryResult qr) {
        return toInstances(qr).toString();
    }
    
    public static String toARFF(QueryResult qr, int classIndex) {
    	return toInstances(qr, classIndex).toString();
    }
    
    /**Method that creates a decision tree from the query Result
     * 
     * @param qr QueryResult to be converted
     * @return new <code>Classifier</code> classifier if failed null
     */
    public static NamedClassifier createDecisionTree(QueryResult qr, boolean weight) {
        J48 cl = new J48();
        Instances insts;
        try {
            // Trains on the last column as class, weighted by class size if requested.
            insts = toInstances(qr,weight);
            
            cl.buildClassifier(insts);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
       
        // NamedClassifier copies just the header of insts, so the training rows are not kept.
        return new NamedClassifier("DecisionTree: "+qr.getName(),cl,insts);
    }
    
    public static NamedClassifier createDecisionTree(QueryResult qr) {
    	return createDecisionTree(qr, false);
    }
    
    /**
     * Unlike createDecisionTree, failures are thrown, not turned into null.
     */
    public static NamedClusterer createClusterer(QueryResult qr, int numClusters, String name) throws Exception {
    	
        EM clusterer = new EM();
        clusterer.setNumClusters(numClusters);
        
    	Instances insts = toInstancesNoClass(qr);
    	clusterer.buildClusterer(insts);

    	return new NamedClusterer(name, clusterer, insts);
    }
    
    /**
     * This method converts the WEKA Instances to QueryResult.
     * 
     * @param insts
     * @return converted query result
     */
    public static QueryResult fromInstances(Instances insts) {
        QueryResult qr = new QueryResult();
        for (int ai = 0; ai < insts.numAttributes(); ai++) {
            Attribute att = insts.attribute(ai);
            
            //Get column name
            String colname = att.name();
            
            //Get column type
            //TODO: might return errors if att type is relational etc.
            String coltype = "FLOAT";
            // String and nominal attributes become TEXT columns, all others FLOAT.
            if (att.isString() || att.isNominal())
                coltype = "TEXT";
            
            //TODO: sig add attribute categorizations to att
            qr.addColumn(colname,coltype,"owl:Thing");
        }
        
        //Convert all instances
        for (int ii = 0; ii < insts.numInstances(); ii++) {
            int row = qr.addRow(-1);
            
            //handle attributes with alphanumeric values, e.g. String values
            for (int ai = 0; ai < insts.numAttributes(); ai++) {
                if (SQLTypeDomain.isDescendant(qr.getColumnSig(ai).getSQLType(),"TXT"))
                    qr.setElement(row,ai,insts.instance(ii).stringValue(ai));
                else
                    qr.setElement(row,ai,insts.instance(ii).value(ai)+"");
            }
        }
        
        return qr;
    }
}
