/*
 * Edits and stores the connection settings (host, port, database, user name, password) for the
 * database that holds the program's settings. The constructor copies current values from the
 * shared Settings store into string fields, keeping the declared defaults when none are found,
 * then builds a non-modal dialog showing them. makeSettings makes the dialog modal and shows it,
 * blocking until Save or Abort, while caretUpdate keeps the strings in step with the fields. Save
 * writes the five values back through Settings and persists them, Abort only hides the dialog, and
 * isAborted reports which of the two happened last.
 */
package fipm.gui.main;

import de.tum.in.fipm.base.util.Settings;

import fipm.data.db.DBConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class primary_settings implements ActionListener,CaretListener{
    
    JDialog primary_settings_ui;
    GridLayout gridLayout1 = new GridLayout();
    JLabel host_label = new JLabel();
    JTextField host_text = new JTextField();
    JLabel label_port = new JLabel();
    JLabel Database_label = new JLabel();
    JLabel username_label = new JLabel();
    JLabel password_label = new JLabel();
    JTextField port_text = new JTextField();
    JTextField database_text = new JTextField();
    JTextField username_text = new JTextField();
    JPasswordField password_text = new JPasswordField();
    JButton save;
    JButton abort;
    /**
     * Resolves to .visualfipm.conf in the user's home directory, for example
     * /home/u/.visualfipm.conf on a Unix system; check only tests whether this file can be opened.
     */
    String settings_file=System.getProperty("user.home")+System.getProperty("file.separator")+".visualfipm"+".conf";
    /**
     * Defaults used when Settings supplies nothing; caretUpdate replaces them as the user edits,
     * and Save stores whatever they hold at that moment.
     */
    String host_s="localhost";
    String port_s=DBConstants.DB_PORT;
    String database_s="database";
    String username_s="username";
    String password_s="password";
    /**
     * Set to true by Abort and back to false by Save.
     */
    boolean aborted=false;
    
    public primary_settings(JFrame parentframe) {
        // Must run before jbInit, which copies these strings into the text fields.
        inputSettings();
        try {
            jbInit(parentframe);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    private void jbInit(JFrame parentframe) throws Exception {
        // Created non-modal; makeSettings switches it to modal only while it is shown.
        primary_settings_ui= new JDialog(parentframe,"Database where settings are saved ", false);
        primary_settings_ui.setLocation(100,100);
        primary_settings_ui.setLocationRelativeTo(parentframe);
        primary_settings_ui.setSize(200,200);
        primary_settings_ui.setResizable(false);
        primary_settings_ui.setBackground(Color.lightGray);
        primary_settings_ui.setFont(new Font("Dialog", 0, 12));
        primary_settings_ui.setForeground(Color.black);        
        primary_settings_ui.getContentPane().setLayout(gridLayout1);
        // With a nonzero row count GridLayout derives the columns from the component count, (12 +
        // 6) / 7 = 2, so the twelve components fill six of the seven rows in pairs.
        gridLayout1.setColumns(2);
        gridLayout1.setHgap(0);
        gridLayout1.setRows(7);
        gridLayout1.setVgap(0);
        host_label.setDisplayedMnemonic('0');
        host_label.setText("Host");
        label_port.setText("Port");
        Database_label.setText("Database");
        username_label.setRequestFocusEnabled(true);
        username_label.setText("Username");
        password_label.setText("Password");
        host_text.setText(host_s);
        host_text.setName("host_text");
        host_text.addCaretListener(this);
        port_text.setText(port_s);
        port_text.setName("port_text");
        port_text.addCaretListener(this);
        database_text.setText(database_s);
        database_text.setName("database_text");
        database_text.addCaretListener(this);
        username_text.setText(username_s);
        username_text.setName("username_text");
        username_text.addCaretListener(this);
        password_text.setText(password_s);
        // caretUpdate matches fields by these names; JPasswordField extends JTextField, so the
        // password field passes the same cast there.
        password_text.setName("password_text");
        password_text.addCaretListener(this);
        save=new JButton("Save");
        save.addActionListener(this);
        abort=new JButton("Abort");
        abort.addActionListener(this);
        primary_settings_ui.getContentPane().add(host_label, null);
        primary_settings_ui.getContentPane().add(host_text, null);
        primary_settings_ui.getContentPane().add(label_port, null);
        primary_settings_ui.getContentPane().add(port_text, null);
        primary_settings_ui.getContentPane().add(Database_label, null);
        primary_settings_ui.getContentPane().add(database_text, null);
        primary_settings_ui.getContentPane().add(username_label, null);
        primary_settings_ui.getContentPane().add(username_text, null); 
        primary_settings_ui.getContentPane().add(password_label, null);
        primary_settings_ui.getContentPane().add(password_text,null);
        primary_settings_ui.getContentPane().add(save,null);
        primary_settings_ui.getContentPane().add(abort,null);
          }
    
    private void inputSettings(){
        // If all five keys are already in Settings, load is skipped; otherwise load is tried, and
        // if it also fails the defaults stay.
        if((Settings.getStd().exists("primary_host") &&
                Settings.getStd().exists("primary_port") &&
                Settings.getStd().exists("primary_database") &&
                Settings.getStd().exists("primary_user") &&
                Settings.getStd().exists("primary_password"))
                ||
                Settings.getStd().load()){
            host_s=(String) Settings.getStd().get("primary_host");
            port_s=(String)Settings.getStd().get("primary_port");
            database_s=(String)Settings.getStd().get("primary_database");
            username_s=(String)Settings.getStd().get("primary_user");
            password_s=(String)Settings.getStd().get("primary_password");
        }
    }
    
    public void makeSettings(){
        // Modal only while shown, so setVisible blocks the caller until actionPerformed hides the
        // dialog.
        primary_settings_ui.setModal(true);
        primary_settings_ui.setVisible(true);
    }
    
    /**
     * True only when the settings file can be opened and loadDefault then succeeds; the reader is
     * closed at once because only opening it matters.
     */
    public boolean check(){
        try	{
            new FileReader(settings_file).close();
        }
        catch(IOException e){
            return(false);
        }
        if(!readsettings()) return(false);
        return true;
    }
    
    public boolean getSettings(){
        if(!Settings.getStd().load()) return(false);
        return true;
    }
    
    private boolean writesettings(){
        // Uses the same primary_ keys that inputSettings reads, then saveDefault persists them;
        // false means that save failed.
        Settings.getStd().overwrite("primary_host", host_s,true);
        Settings.getStd().overwrite("primary_port",port_s,true);
        Settings.getStd().overwrite("primary_database",database_s,true);
        Settings.getStd().overwrite("primary_user",username_s,true);
        Settings.getStd().overwrite("primary_password",password_s,true);
        
        if(
                !Settings.getStd().saveDefault(true))return(false);
        return true;
    }
    
    private boolean  readsettings(){
        if(!Settings.getStd().loadDefault()) return(false);
        return true;
    }
    
    
    /**
     * Splits at the first comma: "a,b,c" gives ["a", "b,c"] and "a," gives ["a", ""]; text with no
     * comma, or with one at the start, gives null.
     */
    private String[] getNextItem(String remainder){
        int pos=remainder.indexOf(",");
        if(pos > 0){
            String[] ret = new String[2];
            ret[0]=remainder.substring(0,pos);
            if(pos < remainder.length()) ret[1]=remainder.substring(pos+1,remainder.length());
            else ret[1]=null;
            return ret;
        }
        else return null;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        if(actionEvent.getActionCommand().compareTo("Save")==0){
            // Hiding the dialog ends the blocking setVisible in makeSettings; the values are
            // written after that.
            primary_settings_ui.setModal(false);
            primary_settings_ui.setVisible(false);
            writesettings();
            aborted=false;
        }
        if(actionEvent.getActionCommand().compareTo("Abort")==0){
            primary_settings_ui.setModal(false);
            primary_settings_ui.setVisible(false);
            // Edits stay in the string fields but are not written to Settings.
            aborted=true;
        }
    }

    @Override
    public void caretUpdate(CaretEvent caretEvent) {
        // Runs on each caret change and copies the source field's full text into the matching
        // string; for the password field getText returns the typed characters as a String.
        JTextField jf=(JTextField)caretEvent.getSource();
        if(jf.getName().compareTo("host_text")==0){
            host_s=jf.getText();
        }
        if(jf.getName().compareTo("port_text")==0){
            port_s=jf.getText();
        }
        if(jf.getName().compareTo("database_text")==0){
            database_s=jf.getText();
        }
        if(jf.getName().compareTo("username_text")==0){
            username_s=jf.getText();
        }
        if(jf.getName().compareTo("password_text")==0){
            password_s=jf.getText();
        }
        
    }

    public boolean isAborted(){
        return aborted;
    }

    public void dispose() {
        primary_settings_ui.dispose();
    }
    
}
