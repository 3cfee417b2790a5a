/*
 * Checks TypeDomain's splitting of type prefixes off names, its type hierarchy and tree nodes, and
 * SQLTypeDomain's classification of SQL type names and their mapping to DDL type names.
 */
package de.tum.in.fipm.base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TypeDomainTest {

	@Test
	public void typePrefixesAreSplitOffTypedNames() {
		// STA and GAM come off "STA_GAM_x", leaving x. EPISODE_NR has no known prefix, so its type
		// is ANY and the name stays whole, and "GAM_" is not stripped because nothing would
		// remain.
		assertArrayEquals(new String[] { "STA", "GAM" },
				TypeDomain.getTypes("STA_GAM_x"));
		assertEquals("x", TypeDomain.stripTypes("STA_GAM_x"));
		assertArrayEquals(new String[] { "ANY" },
				TypeDomain.getTypes("EPISODE_NR"));
		assertEquals("EPISODE_NR", TypeDomain.stripTypes("EPISODE_NR"));
		assertEquals("GAM_", TypeDomain.stripTypes("GAM_"));
	}

	@Test
	public void instanceOfFollowsTheHierarchy() {
		assertTrue(TypeDomain.instanceOf("GAM_name", "ANY"));
		assertTrue(TypeDomain.instanceOf("name", "ANY"));
		assertFalse(TypeDomain.instanceOf("STA_name", "GAM"));
	}

	@Test
	public void typeNodesAreTheNodesOfTheTreeModel() {
		// An unknown type gives the root node, and a compound "STA_GAM" gives the node of its
		// first type, STA.
		assertSame(TypeDomain.getTreeModel().getRoot(),
				TypeDomain.getTypeNode("XYZ"));
		assertSame(TypeDomain.getTypeNode("STA"),
				TypeDomain.getTypeNode("STA_GAM"));
	}

	@Test
	public void sqlTypesAreClassifiedAndMappedToDDLTypes() {
		// isChild accepts the type itself and a length suffix as in varchar(20), and isDescendant
		// only goes from the specific type to the general one. getSQLName drops modifiers such as
		// UNSIGNED and maps VARCHAR and BIT to TEXT.
		assertTrue(SQLTypeDomain.isChild("TXT", "TXT"));
		assertTrue(SQLTypeDomain.isChild("VARCHAR", "TXT"));
		assertTrue(SQLTypeDomain.isChild("varchar(20)", "TXT"));
		assertFalse(SQLTypeDomain.isChild("DOUBLE", "TXT"));
		assertTrue(SQLTypeDomain.isDescendant("BIGINT", "NUM"));
		assertFalse(SQLTypeDomain.isDescendant("NUM", "INT"));
		assertEquals("TEXT", SQLTypeDomain.getSQLName("VARCHAR"));
		assertEquals("INT", SQLTypeDomain.getSQLName("INT UNSIGNED"));
		assertEquals("TEXT", SQLTypeDomain.getSQLName("BIT"));
	}
}
