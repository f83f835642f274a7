package com.zaldavan.sword.tools.valueObject;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** Typing filters the items of the data-type box; a chosen item leaves only its class name in the editor. */
class JFilterComboBoxTest {

	@Test
	void filtersByTheTypedTextAndEditsTheClassName() {
		JFilterComboBox box = new JFilterComboBox(new Vector<String>(java.util.List.of("DE_SAMPLE_ID  编号", "DE_SAMPLE_QTY  数量", "DE_LRRQ  录入日期")));
		JTextComponent editor = (JTextComponent) box.getEditor().getEditorComponent();
		editor.setText("qty");
		// Calling the key listeners directly filters the box without a display or real key events.
		for (KeyListener listener : editor.getKeyListeners()) {
			listener.keyReleased(new KeyEvent(editor, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_Y, 'y'));
		}
		// "qty" matches only DE_SAMPLE_QTY, so the filter ignores case.
		assertEquals(1, box.getItemCount());
		// Filtering keeps the typed text in the editor.
		assertEquals("qty", box.getEditor().getItem());
		box.setSelectedIndex(0);
		// Choosing an item leaves only the part before the two spaces.
		assertEquals("DE_SAMPLE_QTY", box.getEditor().getItem());
	}
}
