/*
 * Runs a Swing window, or a two-argument batch mode, that writes value-object Java source from a
 * template. In the window, header fields and rows of type and name are checked again on each edit
 * or focus change, and that check turns the generate button on or off. Generating turns the rows
 * into maps in the static fieldInfos list, and generaterVOClassFile passes that list with the
 * class name, package and a random serial number to the VOTemplate group. Loading a .java file
 * reads its package and private fields, resolves their types by reflection on the compiled class,
 * and refills the rows. The batch mode parses a source file into fieldInfos the same way and
 * rewrites that file, and main must register the template group before either path generates.
 */
package com.zaldavan.sword.tools.valueObject;

import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.kernel.utils.SwordDataElementUtils;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.utils.SwordTemplateUtils;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.Document;

/**
 * VO类文件生成工具主界面
 * 
 */

public class VOClassFileGenerator extends JFrame {
    private static final SwordLogUtils log = SwordLogUtils.getLogger(VOClassFileGenerator.class);
    private static final long serialVersionUID = 7892097735677894647L;
    /**
     * Working directory of the JVM: both file choosers open there, and the directory button uses
     * it to work out a package name.
     */
    private static final String userDir = System.getProperty("user.dir");
    /**
     * Seeded from nanoTime; each generated file gets a new serialVersionUID from nextLong.
     */
    private static final Random random = new Random(System.nanoTime());

    public VOClassFileGenerator() throws SwordBaseCheckedException {
        init();
    }

    private static final String DEFAULT_MESSAGE = "Create a new Java class.";
    /**
     * The message label always shows this prefix followed by the text, as alertMsg and the reset
     * paths build it.
     */
    private static final String WHITESPACE = "      ";
    private static final Font LABEL_FONT = new Font("黑体", Font.PLAIN, 16);

    /**
     * One instance of each listener is shared by the header fields and every attribute row, so an
     * edit anywhere reruns the same whole-form check.
     */
    private CheckFieldsFocusListener checkFieldsFocusListener = new CheckFieldsFocusListener();
    protected EnterToTabKeyListener enterToTabKeyListener = new EnterToTabKeyListener();
    private CheckFieldsDocumentListener checkFieldsDocumentListener = new CheckFieldsDocumentListener();

    private JPanel mainPanel = new JPanel();
    private JScrollPane jScrollPane = new JScrollPane();
    /**
     * Holds only DeclareField rows stacked vertically; the generate action, CheckFields and
     * parseFieldInfo cast each child to DeclareField, so nothing else may be added here.
     */
    private JPanel panelx = new JPanel();

    private JLabel title = new JLabel("Value Object Java Class");
    private JLabel message = new JLabel("      Create a new Java class.");

    private JLabel logoLabel = new JLabel();

    private JLabel outputPathLabel = new JLabel("文件输出路径: ");
    private JLabel classNameLabel = new JLabel("类名: ");
    private JLabel packageNameLabel = new JLabel("包名: ");

    private JTextField outputPathField = new JTextField();
    private JTextField classNameField = new JTextField();
    private JTextField packageNameField = new JTextField();

    private JButton dirDirButton = new JButton("选择目录  (ALT+S)");
    private JButton openFileButton = new JButton("加载 VO  (ALT+L)");

    private JButton generateButton = new JButton("生成 VO  (ALT+ENTER)");
    private JButton addAttributeButton = new JButton("增加属性  (ALT+A)");

    /**
     * Set after a row is added and cleared by the scroll bar's adjustment listener once it has
     * jumped to the bottom.
     */
    private boolean scrollBotton = false;

    /**
     * A single constraints object changed by getConstraints, so each call starts from the values
     * the previous call left.
     */
    private GridBagConstraints c = new GridBagConstraints();
    private static final Insets defaultInsets = new Insets(5, 5, 5, 5);

    /**
     * 构建想要的GridBagConstraints
     */
    private GridBagConstraints getConstraints(Insets insets,
            Integer fill, Integer gridx, Integer gridy,
            Integer gridwidth, Integer gridheight, Integer weightx,
            Integer weighty) {
        // A null argument keeps the current value in c, so a new row is placed by passing c.gridy
        // + 1 and nothing else. GridBagLayout copies the constraints when a component is added, so
        // later changes to c do not move earlier components.
        if (insets != null) {
            c.insets = insets;
        }
        if (fill != null) {
            c.fill = fill;
        }
        if (gridx != null) {
            c.gridx = gridx;
        }
        if (gridy != null) {
            c.gridy = gridy;
        }
        if (gridwidth != null) {
            c.gridwidth = gridwidth;
        }
        if (gridheight != null) {
            c.gridheight = gridheight;
        }
        // Weights arrive as Integer, so only whole-number weights can be set.
        if (weightx != null) {
            c.weightx = weightx;
        }
        if (weighty != null) {
            c.weighty = weighty;
        }
        return c;
    }

    /**
     * Combo entries shared with every DeclareField and filled once by initData.
     */
    private Vector<String> shortTypeItems = new Vector<String>();

    /**
     * 加载所有可用的短类型
     */
    @SuppressWarnings("unchecked")
    private void initData() {
        if (shortTypeItems == null) {
            shortTypeItems = new Vector<String>();
        }
        Set<String> deNameSet = SwordDataElementUtils.getAllDeType();
        for (String deName : deNameSet) {
            BaseDataElement deElement = SwordDataElementUtils.getDeTypeTemplate(deName);
            // Each entry is the template's simple class name, two spaces, then its memo, one entry
            // per registered data element type.
            shortTypeItems.add(deElement.getClass().getSimpleName() + "  "
                    + deElement.getMemo());
        }
    }

    /**
     * 开始初始化VO类文件生成窗口
     * 
     * @throws SwordBaseCheckedException
     */
    public void init() throws SwordBaseCheckedException {
        // The type list must be loaded before any row is created, because each DeclareField
        // receives shortTypeItems.
        initData();
        setPreferredSize(new Dimension(700, 600));
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("VO类文件生成器");
        // The first getConstraints call sets fill BOTH, gridx 0 and gridy 0 for mainPanel. Later
        // components inherit fill BOTH and change only what they pass, so the title lands at
        // column 0, row 2 with the default insets.
        setLayout(new GridBagLayout());
        // 定义主体面板部分
        add(mainPanel,
                getConstraints(new Insets(10, 10, 10, 10), GridBagConstraints.BOTH,
                        0, 0, 1, 1, 1, 1));
        // 主体面板设置布局
        mainPanel.setLayout(new GridBagLayout());
        // 面板第一行标题
        mainPanel.add(title, getConstraints(defaultInsets, null, null, 2,
                null, null, 0, 0));
        // 面板第一行右侧添加LOGO
        logoLabel.setIcon(new ImageIcon(SwordFileUtils.loadFile("logo.jpg",
                VOClassFileGenerator.class)));
        // Column 2 with a height of 2: the logo covers the title's row and the row below it.
        mainPanel.add(logoLabel,
                getConstraints(null, null, 2, null, 1, 2, null, null));
        // 第二行添加信息框
        mainPanel.add(message,
                getConstraints(null, null, 0, c.gridy + 1, 0, 1, null, null));
        // 第三行添加分割条
        mainPanel.add(new JSeparator(), getConstraints(null,
                null, null, c.gridy + 1, null, null, null, null));
        // 第四行添加文件路径
        outputPathLabel.setFont(LABEL_FONT);
        // Rows go on by c.gridy + 1: message 3, separator 4, output path 5. A gridwidth of 0
        // equals GridBagConstraints.REMAINDER, so the message, the separator and the output path
        // field run to the end of their rows.
        mainPanel.add(outputPathLabel, getConstraints(null, null, null,
                c.gridy + 1, 1, null, null, null));
        outputPathField.setPreferredSize(new Dimension(50, 25));
        mainPanel.add(outputPathField, getConstraints(null, null, 1, null, 0,
                null, 1, null));
        // 第五行添加包名、类名输入框
        packageNameLabel.setFont(LABEL_FONT);
        // Package row 6: the label is one column wide with no horizontal weight, and the field
        // runs from column 1 to the end with weightx 1, so it takes the extra width.
        mainPanel.add(packageNameLabel, getConstraints(null, null, 0, c.gridy + 1, 1,
                null, 0, null));
        packageNameField.setPreferredSize(new Dimension(50, 25));
        mainPanel.add(packageNameField, getConstraints(null, null, c.gridx + 1, null, 0,
                null, 1, null));

        classNameLabel.setFont(LABEL_FONT);
        mainPanel.add(classNameLabel, getConstraints(null, null, 0, c.gridy + 1, 1,
                null, 0, null));
        classNameField.setPreferredSize(new Dimension(50, 25));
        // The class name field keeps gridwidth 1 from its label, which leaves column 2 of row 7
        // for the directory button.
        mainPanel.add(classNameField, getConstraints(null, null, c.gridx + 1, null, null,
                null, 1, null));

        // Buttons are kept out of focus traversal, so Tab and the simulated Tab move only between
        // input fields; the buttons are reached by their mnemonics.
        dirDirButton.setFocusable(false);
        mainPanel.add(dirDirButton, getConstraints(null, null, c.gridx + 1, null, null,
                null, 0, null));
        jScrollPane.setPreferredSize(new Dimension(50, 300));

        // 第六行添加字段设置信息框
        panelx.setLayout(new BoxLayout(panelx, BoxLayout.Y_AXIS));
        jScrollPane.getViewport().add(panelx);
        // The scroll pane at row 8 spans the full width and, with both weights at 1, takes the
        // extra vertical space when the window grows.
        mainPanel.add(jScrollPane,
                getConstraints(null, null, 0, c.gridy + 1, 0, 1, 1, 1));
        openFileButton.setFocusable(false);
        // Bottom row 9 holds the load, generate and add buttons in columns 0, 1 and 2.
        mainPanel.add(openFileButton, getConstraints(null, null, 0, c.gridy + 1, 1,
                null, 0, 0));
        // 第七行添加按钮等
        generateButton.setFocusable(false);
        mainPanel.add(generateButton, getConstraints(null, null, c.gridx + 1, null, null,
                null, null, null));
        addAttributeButton.setFocusable(false);
        mainPanel.add(addAttributeButton, getConstraints(null, null, c.gridx + 1, null,
                null, null, null, null));

        // 注册侦听器
        registerListener(new Component[] { outputPathField, packageNameField, classNameField },
                checkFieldsFocusListener);
        // Enter in any header field moves focus on, as Tab would.
        registerListener(new Component[] { outputPathField, packageNameField, classNameField },
                enterToTabKeyListener);
        registerListener(
                new Component[] { outputPathField, packageNameField, classNameField },
                checkFieldsDocumentListener);

        dirDirButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                JFileChooser chooser = new JFileChooser(userDir);
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                chooser.setFileHidingEnabled(true);
                // The message is reset before the dialog opens, so an old error does not stay on
                // screen.
                message.setText(WHITESPACE + DEFAULT_MESSAGE);
                message.setForeground(Color.BLACK);
                if (chooser.showOpenDialog(VOClassFileGenerator.this) == JFileChooser.APPROVE_OPTION) {
                    String filePath = chooser.getSelectedFile().getAbsolutePath();
                    outputPathField.setText(filePath);
                    // Package and class are cleared, then filled again only when the path shows a
                    // package.
                    packageNameField.setText("");
                    classNameField.setText("");
                    int j = -1;
                    // The package is taken from the backslash-separated com\zaldavan\ segment of
                    // the path. With working directory C:\work and path
                    // C:\work\src\com\zaldavan\demo, j is 0, str equals the path, and the result
                    // is com.zaldavan.demo. Focus then goes to whichever field still needs input.
                    if ((j = filePath.indexOf(userDir)) >= 0) {
                        String str = filePath.substring(j);
                        if (filePath.indexOf("com\\zaldavan\\") >= 0) {
                            str = str.substring(filePath.indexOf("com\\zaldavan\\"));
                            packageNameField.setText(str.replace("\\", "."));
                            classNameField.grabFocus();
                        } else {
                            packageNameField.grabFocus();
                        }
                    }
                } else {
                    // If the dialog is cancelled, focus returns to the path field.
                    outputPathField.grabFocus();
                }
            }
        });
        dirDirButton.setMnemonic(KeyEvent.VK_S);
        generateButton.addActionListener(new ActionListener() {// 生成按钮监听
                    public void actionPerformed(ActionEvent event) {
                        // The whole form is checked again; on failure the message label already
                        // says why, and nothing is written.
                        if (!CheckFields()) {
                            return;
                        }
                        // Every row runs loadNameBySimpleName before parseFieldInfo reads its type
                        // through getType.
                        Component[] declareFields = panelx.getComponents();
                        // 获取描述名称
                        for (Component declareField : declareFields) {
                            ((DeclareField) declareField).loadNameBySimpleName();
                        }
                        // The output file is the directory, a separator, the class name and .java.
                        // The second argument is package.class, which generaterVOClassFile splits
                        // apart again.
                        if (generate(outputPathField.getText() + File.separator
                                + classNameField.getText() + ".java",
                                packageNameField.getText() + "."
                                        + classNameField.getText(),
                                declareFields)) {
                            alertOutMsg("success!");
                        } else {
                            alertOutMsg("fail!");
                        }
                    }
                });
        generateButton.setMnemonic(KeyEvent.VK_ENTER);
        // Starts disabled; processCheckFields turns it on once CheckFields passes.
        generateButton.setEnabled(false);
        addAttributeButton.addActionListener(new ActionListener() {// 添加属性按钮监听
                    public void actionPerformed(ActionEvent event) {
                        addADeclareField();
                        // The flag is set after the row is added, and the next scroll bar
                        // adjustment event jumps to the maximum.
                        scrollBotton = true;
                    }
                });
        addAttributeButton.setMnemonic(KeyEvent.VK_A);
        // 添加属性后滚动条滚到底部
        final JScrollBar sBar = jScrollPane.getVerticalScrollBar();
        sBar.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent event) {
                // Acts once per added row: the flag is cleared after the jump, so later scrolling
                // by the user is left alone.
                if (scrollBotton) {
                    sBar.setValue(sBar.getMaximum());
                    scrollBotton = false;
                }
            }
        });
        openFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                JFileChooser chooser = new JFileChooser(userDir);
                // Only the .java filter is offered; directories stay visible so the user can
                // browse.
                chooser.setAcceptAllFileFilterUsed(false);
                chooser.setFileHidingEnabled(true);
                chooser.setFileFilter(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        if (file.isDirectory()) {
                            return true;
                        }
                        return file.getName().endsWith(".java");
                    }

                    @Override
                    public String getDescription() {
                        return "请选择JAVA(*.java)类文件";
                    }
                });
                if (chooser.showOpenDialog(VOClassFileGenerator.this) == JFileChooser.APPROVE_OPTION) {
                    try {
                        File chooseFile = chooser.getSelectedFile();
                        // Checked again because a file name typed into the chooser is not limited
                        // by the filter.
                        if (chooseFile.getName().toLowerCase().endsWith(".java")) {
                            // parseClassFileInfo returns null for a class that does not implement
                            // IValueObject, and loadFieldInfo then throws, so the user also sees
                            // this catch's message.
                            loadFieldInfo(parseClassFileInfo(chooseFile));
                        } else {
                            alertOutMsg("文件类型不正确!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        alertOutMsg("加载类文件失败");
                    }
                }
            }
        });
        openFileButton.setMnemonic(KeyEvent.VK_L);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // The platform that main started is stopped before the process exits.
                SwordPlatformManager.stopPlatform();
                System.exit(0);
            }
        });
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
        // The first empty row is added after the window is shown; its id is 1, so addADeclareField
        // does not move focus to it.
        addADeclareField();
    }

    /**
     * 注册侦听器
     * 
     * @param objects
     * @param listener
     */
    public static void registerListener(Object[] objects, EventListener listener) {
        // A component gets only the first matching listener kind, checked in the order focus,
        // mouse, key. A Document gets only a DocumentListener, and any other object is ignored.
        for (Object object : objects) {
            if (object instanceof Component) {
                if (listener instanceof FocusListener) {
                    ((Component) object).addFocusListener((FocusListener) listener);
                } else if (listener instanceof MouseListener) {
                    ((Component) object).addMouseListener((MouseListener) listener);
                } else if (listener instanceof KeyListener) {
                    ((Component) object).addKeyListener((KeyListener) listener);
                }
            } else if (object instanceof Document) {
                if (listener instanceof DocumentListener) {
                    ((Document) object).addDocumentListener((DocumentListener) listener);
                }
            }
        }
    }

    /**
     * 回车等同于tab键
     */
    static class EnterToTabKeyListener extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
            // A new Robot injects a Tab key press, so the focus manager moves to the next
            // focusable field. On AWTException the trace is printed and Enter does nothing.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                try {
                    Robot robot = new Robot();
                    robot.keyPress(KeyEvent.VK_TAB);
                } catch (AWTException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    class CheckFieldsFocusListener implements FocusListener {
        public void focusGained(FocusEvent arg0) {
        }

        /**
         * Leaving a field reruns the whole check; gaining focus does nothing.
         */
        public void focusLost(FocusEvent arg0) {
            processCheckFields();
        }
    }

    class CheckFieldsDocumentListener implements DocumentListener {
        @Override
        public void changedUpdate(DocumentEvent e) {
            // Every text change in an attached document reruns the check, so the generate button
            // follows each keystroke.
            processCheckFields();
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            processCheckFields();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            processCheckFields();
        }
    }

    /**
     * 当检查一切合法后，将生成按钮激活，并将信息正常显示
     */
    private void processCheckFields() {
        // On failure CheckFields has already set the text, so this branch only turns it red; on
        // success the default text comes back.
        if (CheckFields()) {
            message.setForeground(Color.BLACK);
            message.setText(WHITESPACE + DEFAULT_MESSAGE);
            generateButton.setEnabled(true);
        } else {
            message.setForeground(Color.RED);
            generateButton.setEnabled(false);
        }
    }

    /**
     * 显示提示信息
     * 
     * @param msg
     */
    private void alertMsg(String msg) {
        message.setText(WHITESPACE + msg);
    }

    /**
     * 生成后通知框
     * 
     * @param msg
     */
    private void alertOutMsg(String msg) {
        JOptionPane.showMessageDialog(this, msg);
    }

    /**
     * 头部相关参数提示输入框检查
     * 
     * @return
     */
    private boolean CheckFields() {
        // Checks stop at the first failure, in this order: empty path, missing path, package,
        // class name pattern, VO suffix, no rows, then each row.
        if ("".equals(outputPathField.getText().trim())) {
            alertMsg("生成VO文件路径名不能为空!");
            return false;
        } else if (!(new File(outputPathField.getText()).exists())) {
            alertMsg("目录 '" + outputPathField.getText() + "' 不存在!");
            return false;
        } else if (!Pattern.matches("([a-z_A-z][a-zA-Z0-9]*\\.)+", packageNameField.getText() + ".")) {
            alertMsg("请填写合法包名!");
            return false;
        } else if (!Pattern.matches("^[A-Z_]\\w*$", classNameField.getText())) {
            alertMsg("请填写合法类名：首字母大写并且以 'VO' 结尾!");
            return false;
        } else if (!classNameField.getText().endsWith("VO")) {
            alertMsg("类名应该以 'VO' 结尾!");
            return false;
        }
        List<String> nameList = new ArrayList<String>();
        Component[] components = panelx.getComponents();
        // At least one row is required.
        if (components.length == 0) {
            alertMsg("请添加属性!");
            return false;
        }
        for (Component component : components) {
            DeclareField declareField = (DeclareField) component;
            // Names are compared after trimming. With two rows both named id, the second fails
            // with the duplicate message, which shows that row's type.
            String name = declareField.getAttribute().getText().trim();
            String shortType = declareField.getShortType().getEditor().getItem().toString();
            if ("".equals(shortType)) {
                alertMsg("请填写要添加的属性类型!");
                return false;
            } else if ("".equals(name)) {
                alertMsg("请填写要添加属性名称!");
                return false;
            } else if (nameList.contains(name)) {
                alertMsg("属性名重复! 类型名称：" + shortType);
                return false;
            } else {
                nameList.add(name);
            }
        }
        return true;
    }

    /**
     * Row counter passed to each DeclareField; it only grows, even when loadFieldInfo removes all
     * rows.
     */
    private int id = 0;

    /**
     * 添加一个字段声明
     * 
     * @return
     */
    private DeclareField addADeclareField() {
        DeclareField declareField = new DeclareField(++id, shortTypeItems);
        // Caps row height at 40 so BoxLayout does not stretch rows to fill the view; the width is
        // effectively unlimited.
        declareField.setMaximumSize(new Dimension(10000, 40));
        panelx.add(declareField);// 将m面板添加到字段设置框上
        // Rebuilds the scroll pane's UI so the new row is laid out and shown.
        jScrollPane.updateUI();
        // Only rows after the first take focus.
        if (id != 1) {
            declareField.getShortType().grabFocus();
        }
        // Each new row feeds the shared check: leaving its type or name field, or typing in its
        // name, reruns processCheckFields.
        declareField.getShortType().addFocusListener(checkFieldsFocusListener);
        declareField.getAttribute().addFocusListener(checkFieldsFocusListener);
        declareField.getAttribute().getDocument()
                .addDocumentListener(checkFieldsDocumentListener);
        return declareField;
    }

    /**
     * 开始生成VO类文件
     * 
     * @param outputPath
     * @param className
     * @param declareFields
     * @return
     */
    public boolean generate(String outputPath, String className,
            Component[] declareFields) {
        try {
            // Fills the static fieldInfos from the rows, then writes the file. Any exception from
            // either step, such as a type shorter than three characters or a template failure, is
            // caught below and reported in the label and the log.
            parseFieldInfo(declareFields);
            generaterVOClassFile(outputPath, className);
            return true;
        } catch (Exception ex) {
            StringBuilder errMsg = new StringBuilder();
            errMsg.append("\n生成VO类文件时发生错误，要求基本VO类中应该仅含有私有的属性定义，并可编译通过，示例代码如下：\n");
            errMsg.append("\tclass MyVO {\n");
            errMsg.append("\t\tprivate  类型1    属性名1;\n");
            errMsg.append("\t\tprivate  类型2    属性名2;\n");
            errMsg.append("\t}");
            alertMsg(errMsg.toString());
            log.error(errMsg.toString(), ex);
            return false;
        }
    }

    /**
     * 解析界面中字段声明的属性信息
     * 
     * @param declareFields
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    private void parseFieldInfo(Component[] declareFields) throws Exception {
        // Cleared first, so each generate writes only the current rows.
        fieldInfos.clear();
        BaseDataElement de = null;
        String attribute, shortType, type;
        for (Component declareFiledComponent : declareFields) {
            DeclareField declareFiled = (DeclareField) declareFiledComponent;
            Map<String, String> voInfo = new HashMap<String, String>();
            attribute = declareFiled.getAttribute().getText();
            shortType = declareFiled.getShortType().getEditor().getItem().toString();
            type = declareFiled.getType();
            de = null;
            // 去掉类型名前三个字符后查找对应的DE数据元模板
            de = SwordDataElementUtils.getDeTypeTemplate(shortType.substring(3));
            voInfo.put("name", attribute);
            voInfo.put("methodName",
                    attribute.substring(0, 1).toUpperCase() + attribute.substring(1));
            voInfo.put("shortType", shortType);
            // String maps to null and BigDecimal to java.math.BigDecimal. containsKey is used
            // because the String entry's value is null, and any other type takes the row's own
            // getType().
            if (baseTypeList.containsKey(shortType)) {
                voInfo.put("type", baseTypeList.get(shortType));
            } else {
                voInfo.put("type", type);
            }
            // Without a matching data element template, the memo falls back to the attribute name.
            if (de != null) {
                voInfo.put("fieldMemo", de.getMemo());
            } else {
                voInfo.put("fieldMemo", attribute);
            }
            fieldInfos.add(voInfo);
        }
    }

    /**
     * 解析VO类文件中的属性信息
     * 
     * @param className
     * @param VO_FILE
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    private static void parseFieldInfo(String className, String VO_FILE)
            throws Exception {
        // The class must already be compiled and on the class path. Each field found in the source
        // is looked up on it by name, and getDeclaredField throws if the source and the class
        // disagree.
        Class<IValueObject> voClass = (Class<IValueObject>) Class.forName(className);
        BufferedReader reader = new BufferedReader(new FileReader(VO_FILE));
        String expr = null;
        // The inner loop takes one private declaration per pass, so several declarations on one
        // line are all read. A declaration whose semicolon is on a later line ends the scan of
        // that line.
        while ((expr = reader.readLine()) != null) {
            while (true) {
                int start = expr.indexOf("private");
                if (start != -1) {
                    // The keyword is cut from the start of the trimmed text, and the rest up to
                    // the first semicolon is one declaration; what follows stays in expr for the
                    // next pass.
                    expr = expr.trim().substring("private".length());
                    int end = expr.indexOf(";");
                    if (end == -1) {
                        break;
                    }
                    String fieldDefineExpr = expr.substring(0, end).trim();
                    expr = expr.substring(end + 1).trim();
                    Map<String, String> voInfo = new HashMap<String, String>();
                    // Leading static/final modifiers are skipped, so field[1] is the field name.
                    // serialVersionUID and a logger field are not emitted as attributes.
                    String[] field = fieldDefineExpr.split(" +");
                    int index = 0;
                    // For private static final long serialVersionUID = 1L the parts are static,
                    // final, long, serialVersionUID, =, 1L. index stops at 2, so field[3] is the
                    // name and the entry is skipped.
                    while ("static".equals(field[index]) || "final".equals(field[index])) {
                        index++;
                    }
                    if ("serialVersionUID".equals(field[index + 1])
                            || "SwordLogUtils".equals(field[index])) {
                        // continue goes on with the rest of the line, which expr already holds.
                        continue;
                    }
                    field = new String[] { field[index], field[index + 1] };
                    voInfo.put("name", field[1]);
                    // primitives and java.lang types need no import: null, as String in the window
                    Class<?> fieldType = voClass.getDeclaredField(field[1]).getType();
                    voInfo.put("type", "java.lang".equals(fieldType.getPackageName()) ? null : fieldType.getName());
                    voInfo.put("shortType",
                            voClass.getDeclaredField(field[1]).getType().getSimpleName());
                    voInfo.put("methodName",
                            field[1].substring(0, 1).toUpperCase()
                                    + field[1].substring(1));
                    // The data element lookup drops the first three characters of the type's
                    // simple name; a simple name shorter than three characters throws, and main
                    // reports it as an analysis error.
                    BaseDataElement de = SwordDataElementUtils.getDeTypeTemplate(voClass.getDeclaredField(field[1])
                                    .getType().getSimpleName()
                                    .substring(3));
                    if (de != null) {
                        voInfo.put("fieldMemo", de.getMemo());
                    } else {
                        voInfo.put("fieldMemo", field[1]);
                    }
                    // Entries are appended without clearing fieldInfos; main calls this once per
                    // run.
                    fieldInfos.add(voInfo);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * 保存属性数据
     */
    private static final List<Map<String, String>> fieldInfos = new ArrayList<Map<String, String>>();

    /**
     * 生成VO类源文件
     * 
     * @param outputPath
     * @param className
     * @throws Exception
     */
    private static void generaterVOClassFile(String outputPath, String className)
            throws Exception {
        // Splits the fully qualified name at its last dot. For "com.zaldavan.demo.UserVO" this gives
        // class "UserVO" and package "com.zaldavan.demo". A name with no dot makes lastIndexOf return
        // -1, so the package substring throws.
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("className", className.substring(className.lastIndexOf(".") + 1));
        parameter.put("package", className.substring(0, className.lastIndexOf(".")));
        parameter.put("fields", fieldInfos);
        // Passed as a string so the template can place it as the long literal of the new class.
        parameter.put("SerialVersionUID", random.nextLong() + "");
        System.out.println("开始生成" + outputPath);
        // Writes the rendered template as UTF-8 and replaces any file already at outputPath.
        OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(
                outputPath), "UTF-8");
        // Uses the ValueObject template of the VOTemplate group, which main registers before
        // starting either mode.
        os.write(SwordTemplateUtils.generateString("VOTemplate", "ValueObject",
                parameter));
        os.flush();
        os.close();
    }

    /**
     * 基本类型数据
     */
    public static Map<String, String> baseTypeList = new HashMap<String, String>();
    static {
        baseTypeList.put("String", null);
        baseTypeList.put("BigDecimal", "java.math.BigDecimal");
    }

    /**
     * With no arguments the window opens. With exactly two arguments, a class name and its source
     * path, the source is parsed and regenerated in place. Any other count is logged and exits
     * with -1.
     */
    public static void main(String[] args) {
        try {
            SwordTemplateUtils.addTemplateGroup("VOTemplate",
                    VOClassFileGenerator.class, new String[] { "ValueObject" },
                    "UTF-8");
        } catch (SwordBaseCheckedException ex) {
            log.error(ex);
            System.exit(-1);
        }
        if (args.length > 0) {
            if (args.length != 2) {
                log.error("正确的生成器参数格式应为:VO类名   VO类源代码全路径名");
                System.exit(-1);
            }
            String voClassName = args[0];
            String VO_FILE = args[1];
            SwordPlatformManager.startPlatform();
            try {
                parseFieldInfo(voClassName, VO_FILE);
            } catch (Exception ex) {
                log.error("分析类" + voClassName + "及其源代码时发生错误", ex);
                System.exit(-1);
            }
            try {
                // The source path is also the output path, so the given file is replaced by
                // generated code; a failure here is only logged.
                generaterVOClassFile(VO_FILE, voClassName);
            } catch (Exception ex) {
                log.error("生成类" + voClassName + "的源代码时发生错误", ex);
            }
        } else {
            SwordPlatformManager.startPlatform();
            try {
                // The constructor builds and shows the window, and the program then goes on in the
                // Swing event thread.
                new VOClassFileGenerator();
            } catch (SwordBaseCheckedException ex) {
                log.error(ex);
                System.exit(-1);
            }
        }
    }

    /**
     * 解析类文件中的信息
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> parseClassFileInfo(File file) throws Exception {
        String outPutPathFieldText = null;// 类文件所在路径
        String packageFieldText = null;// 类包名
        String classFieldText = null;// 类名
        List<Map<String, String>> declareFieldInfos = new ArrayList<Map<String, String>>();
        Class<?> voClass = null;
        String expr = null;
        // The folder is cut at the platform's separator, as the generate action joins it.
        outPutPathFieldText = file.getAbsolutePath().substring(0,
                file.getAbsolutePath().lastIndexOf(File.separator));
        // The class name is the file name without .java; the package line later puts the package
        // in front of it.
        String className = file.getName().substring(0,
                file.getName().lastIndexOf(".java"));
        BufferedReader reader = new BufferedReader(new FileReader(file));
        while ((expr = reader.readLine()) != null) {
            while (true) {
                // At the package line the full class is loaded and its directly declared
                // interfaces are checked for one whose simple name is IValueObject; getInterfaces
                // does not return interfaces that come only through a superclass.
                if (expr.trim().startsWith("package")) {
                    expr = expr.trim().substring("package".length());
                    int end = expr.indexOf(";");
                    className = expr.substring(0, end).trim() + "." + className;
                    voClass = Class.forName(className);
                    Class<?>[] interfaces = voClass.getInterfaces();
                    boolean isVO = false;
                    for (Class<?> interfaceClass : interfaces) {
                        if ("IValueObject".equals(interfaceClass.getSimpleName())) {
                            isVO = true;
                        }
                    }
                    if (isVO) {
                        packageFieldText = voClass.getPackage().getName();
                        classFieldText = voClass.getSimpleName();
                    } else {
                        alertOutMsg("加载VO类文件失败，请检查该类是否继承IValueObject接口");
                        // A dialog is shown and null returned; loadFieldInfo turns that null into
                        // an exception.
                        return null;
                    }
                }
                // From here private declarations are read one per pass, as in the static parser,
                // but the text is cut just after the keyword found, not from the start of the
                // line.
                int start = expr.indexOf("private");
                if (start == -1) {
                    break;
                }
                expr = expr.substring(start + "private".length());
                int end = expr.indexOf(";");
                if (end == -1) {
                    break;
                }
                String fieldDefineExpr = expr.substring(0, end).trim();
                expr = expr.substring(end + 1).trim();
                String[] field = fieldDefineExpr.split(" +");

                int index = 0;
                while ("static".equals(field[index]) || "final".equals(field[index])) {
                    index++;
                }
                // A serialVersionUID or SwordLogUtils field ends the scan of the current line, not
                // of the file.
                if ("serialVersionUID".equals(field[index + 1])
                        || "SwordLogUtils".equals(field[index])) {
                    break;
                }
                Map<String, String> declareFieldInfo = new HashMap<String, String>();
                // The type name comes from the compiled class, not from the source text. voClass
                // is still null if no package line came first, so this throws and the open action
                // reports a failure.
                declareFieldInfo.put("shortTypeName",
                        voClass.getDeclaredField(field[index + 1]).getType().getSimpleName());
                declareFieldInfo.put("attribute", field[index + 1]);
                declareFieldInfos.add(declareFieldInfo);
            }
        }
        // Always four keys; package and class stay null when no package line was read.
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("outPutPathFieldText", outPutPathFieldText);
        result.put("packageFieldText", packageFieldText);
        result.put("classFieldText", classFieldText);
        result.put("declareFieldInfos", declareFieldInfos);
        return result;
    }

    /**
     * 加载类文件信息到窗口
     */
    @SuppressWarnings("unchecked")
    private void loadFieldInfo(Map<String, Object> parsedInfo) throws Exception {
        // Requires exactly the four keys parseClassFileInfo puts, with path, package and class all
        // non-null.
        if (parsedInfo == null || parsedInfo.size() != 4
                || parsedInfo.get("outPutPathFieldText") == null
                || parsedInfo.get("packageFieldText") == null
                || parsedInfo.get("classFieldText") == null) {
            throw new Exception("加载VO类文件失败!");
        } else {
            // Existing rows are removed before the loaded ones are added, and the id counter keeps
            // counting.
            panelx.removeAll();
            panelx.updateUI();
            outputPathField.setText((String) parsedInfo.get("outPutPathFieldText"));
            packageNameField.setText((String) parsedInfo.get("packageFieldText"));
            classNameField.setText((String) parsedInfo.get("classFieldText"));
            for (Map<String, String> declareFieldInfos : (List<Map<String, String>>) parsedInfo.get("declareFieldInfos")) {
                DeclareField declareField = addADeclareField();
                String shortTypeName = declareFieldInfos.get("shortTypeName");
                // The type goes into the combo's editor, where CheckFields and parseFieldInfo read
                // it.
                declareField.getShortType().getEditor().setItem(shortTypeName);
                declareField.getAttribute().setText(declareFieldInfos.get("attribute"));
                // Only DE_ types get a memo: the prefix is dropped and the rest is looked up as a
                // data element template.
                if (shortTypeName != null && shortTypeName.startsWith("DE_")) {
                    BaseDataElement de = SwordDataElementUtils.getDeTypeTemplate(shortTypeName.substring(3));
                    if (de != null) {
                        declareField.getDeMomo().setText(de.getMemo());
                    }
                }
            }
        }
    }
}
