/*
 * Builds one row of a field-declaration form: a scope box, a filterable type box, a name field, a
 * label and a delete button, laid out in five GridBagLayout columns. Deleting a row removes it
 * from its parent and moves up every row whose id is larger, so rows must be stacked with ids that
 * grow downward. loadNameBySimpleName turns a "DE_" name typed in the type box into the full class
 * name kept in type.
 */
package com.zaldavan.sword.tools.valueObject;

import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.utils.SwordDataElementUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 面板上的每个声明
 */
public class DeclareField extends JPanel {

    private static final long serialVersionUID = 7542906773471001148L;
    // 面板上组件的高度
    static final int HEIGHT = 30;
    // 每个声明的ID
    private int id;
    // 可见范围
    private JComboBox scope = new JComboBox();
    /**
     * Filled by initList before the constructor loads it into scope, so scope offers only
     * "private".
     */
    private List<String> scopeList = new ArrayList<String>();
    // 数据类型
    private JFilterComboBox shortType;
    // 完整类名
    private String type;
    // 属性
    private JTextField attribute;
    private JLabel deMomo;
    // 删除按钮
    private JButton deleteButton;

    /**
     * id decides which rows move up when another row is deleted, and shortTypeVector supplies the
     * type choices.
     */
    public DeclareField(int id, Vector<String> shortTypeVector) {
        initList();
        GridBagConstraints c = new GridBagConstraints();
        // 定义组件的间距
        Insets defaultInsets = new Insets(5, 5, 5, 5);
        this.setLayout(new GridBagLayout());
        this.id = id;
        scope.setPreferredSize(new Dimension(80, HEIGHT - 5));
        scope.setFocusable(false);
        loadComboBoxItems(scope, scopeList);
        shortType = new JFilterComboBox(shortTypeVector);
        // Clears both the selection and the editor text, so the type box starts empty instead of
        // showing the first choice.
        shortType.setSelectedIndex(-1);
        shortType.getEditor().setItem(null);
        shortType.setPreferredSize(new Dimension(150, HEIGHT - 5));
        attribute = new JTextField();
        attribute.setPreferredSize(new Dimension(180, HEIGHT - 5));
        // The listener is put on the editor component inside the type box, not on the box itself,
        // so it gets the keys typed there.
        VOClassFileGenerator.registerListener(new Object[] { shortType.getEditor().getEditorComponent(), attribute }, new VOClassFileGenerator.EnterToTabKeyListener());
        deMomo = new JLabel();
        deMomo.setPreferredSize(new Dimension(100, HEIGHT - 5));
        deleteButton = new JButton("删除");
        deleteButton.setFocusable(false);
        deleteButton.setPreferredSize(new Dimension(80, HEIGHT - 5));
        deleteButton.addActionListener(new DeleteButtonListener());
        c.insets = defaultInsets;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        // Weights 0.1, 0.2, 0.3, 0.2 and 0.1 across the five columns share out extra width, so the
        // name field grows the most.
        c.weightx = 0.1;
        c.weighty = 1;
        add(scope, c);
        c.weightx = 0.2;
        c.gridx = 1;
        add(shortType, c);
        c.weightx = 0.3;
        c.gridx = 2;
        add(attribute, c);
        c.weightx = 0.2;
        c.gridx = 3;
        add(deMomo, c);
        c.gridx = 4;
        c.weightx = 0.1;
        add(deleteButton, c);
        this.setVisible(true);
    }

    /**
     * 删除本声明的监听器
     */
    private class DeleteButtonListener implements ActionListener {

        private DeleteButtonListener() {

        }

        // 删除这个声明
        public void actionPerformed(ActionEvent e) {
            // The parent is read before remove, because a removed component no longer reports that
            // parent.
            Container parent = DeclareField.this.getParent();
            parent.remove(DeclareField.this);
            // 移动下方声明的位置
            int id = DeclareField.this.getId();
            // The removed row is no longer a child here, and every remaining child is cast to
            // DeclareField.
            for (Component comp : parent.getComponents()) {
                DeclareField decField = ((DeclareField) comp);
                if (decField.getId() > id) {
                    Rectangle rec = decField.getBounds();
                    // Moves a lower row up by its own height and keeps its x and size; a row at
                    // y=90 with height 30 goes to y=60. Ids are not renumbered, so later deletes
                    // still compare the original ids.
                    decField.setBounds((int) rec.getX(), (int) (rec.getY() - rec.getHeight()), (int) rec.getWidth(), (int) rec.getHeight());
                }
            }
            parent.repaint();

        }

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public JComboBox getScope() {
        return scope;
    }

    /**
     * Null until loadNameBySimpleName finds a template.
     */
    public String getType() {
        return type;
    }

    public JFilterComboBox getShortType() {
        return shortType;
    }

    public JTextField getAttribute() {
        return attribute;
    }

    public JLabel getDeMomo() {
        return deMomo;
    }

    public void setDeMomo(JLabel deMomo) {
        this.deMomo = deMomo;
    }

    /**
     * 将集合中的项载入下拉框
     */
    public void loadComboBoxItems(JComboBox comboBox, Collection<String> collection) {
        // Replaces the items instead of adding to them, so calling it twice does not duplicate
        // entries.
        comboBox.removeAllItems();
        for (String item : collection) {
            comboBox.addItem(item);
        }
    }

    // 根据简名拼出全名
    public void loadNameBySimpleName() {
        // Reads the editor text, not the selected item, so a name typed but not picked is used
        // too.
        String simpleName = shortType.getEditor().getItem().toString();
        BaseDataElement<?> de = null;
        if (simpleName.startsWith("DE_")) {
            // Drops the three-character prefix, so "DE_ABC" looks up template "ABC". With no
            // prefix or no template, type keeps its old value.
            de = SwordDataElementUtils.getDeTypeTemplate(simpleName.substring(3));
            if (de != null) {
                type = de.getClass().getName();
            }
        }
    }

    private void initList() {
        scopeList.add("private");
    }

}
