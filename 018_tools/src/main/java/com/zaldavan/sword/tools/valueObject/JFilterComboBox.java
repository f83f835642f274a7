/*
 * An editable combo box that refilters its items after each key release except Enter and Tab. The
 * full item list is kept apart from the model, so each filter starts again from every item. The
 * typed text survives the model swap, and configureEditor puts only the first word of a chosen
 * item into the editor.
 */
package com.zaldavan.sword.tools.valueObject;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 * 可编辑下拉框，按编辑框中输入的内容过滤下拉项；下拉项形如"类名  描述"，选中后编辑框中只保留类名
 */
public class JFilterComboBox extends JComboBox<String> {

    private static final long serialVersionUID = -3712400541306185232L;

    // 全部下拉项
    private final Vector<String> items;

    public JFilterComboBox(Vector<String> items) {
        // The model gets its own copy while items keeps the caller's vector, so later changes by
        // the caller affect filtering but not the initial list.
        super(new DefaultComboBoxModel<String>(new Vector<String>(items)));
        this.items = items;
        setEditable(true);
        final JTextComponent editor = (JTextComponent) getEditor().getEditorComponent();
        editor.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Enter and Tab are skipped so confirming a choice does not refilter and clear the
                // selection.
                if (e.getKeyCode() != KeyEvent.VK_ENTER && e.getKeyCode() != KeyEvent.VK_TAB) {
                    filter(editor.getText());
                }
            }
        });
    }

    /**
     * 只保留包含输入内容（不区分大小写）的下拉项，编辑框内容不变
     */
    private void filter(String text) {
        Vector<String> filtered = new Vector<String>();
        for (String item : items) {
            if (item.toUpperCase().contains(text.toUpperCase())) {
                filtered.add(item);
            }
        }
        // Swapping the model and clearing the selection can change the editor text, so the typed
        // text is put back afterwards.
        setModel(new DefaultComboBoxModel<String>(filtered));
        setSelectedIndex(-1);
        getEditor().setItem(text);
        // The popup is touched only while the box is on screen; it is hidden and reopened only
        // when something matches.
        if (isShowing()) {
            hidePopup();
            if (!filtered.isEmpty()) {
                showPopup();
            }
        }
    }

    /**
     * 编辑框中只显示下拉项的类名部分
     */
    @Override
    public void configureEditor(ComboBoxEditor editor, Object item) {
        // Keeps the text before the first run of whitespace, e.g. "  Foo  bar" becomes "Foo"; null
        // stays null.
        super.configureEditor(editor, item == null ? null : item.toString().trim().split("\\s+")[0]);
    }
}
