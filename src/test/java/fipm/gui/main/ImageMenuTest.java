/*
 * Checks that a clone of an ImageMenu shares the original's action, holds the same item instance,
 * and leaves the original still holding its one item.
 */
package fipm.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The image menu beside the main window's desktop.
 */
public class ImageMenuTest {

	@Test
	public void cloneHasTheItemsAndLeavesTheMenuAsItWas() {
		ImageMenu menu = new ImageMenu("Experiments", null, null);
		ImageMenuItem item = new ImageMenuItem(menu);
		menu.addItem(item);
		ImageMenu copy = (ImageMenu) menu.clone();
		assertSame(menu.getAction(), copy.getAction());
		List<ImageMenuItem> items = new ArrayList<ImageMenuItem>();
		copy.forEach(items::add);
		menu.forEach(items::add);
		// The copy's items are collected first, then the original's, so the list must be that one
		// item twice.
		assertEquals(Arrays.asList(item, item), items);
	}
}
