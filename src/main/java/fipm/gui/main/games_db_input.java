/*
 * Shows a modal dialog for adding or editing one row of the game_databases table in the primary
 * database. Field values live in the inputs map: the constructors seed it, jbinit copies it into
 * six text fields, and caretUpdate writes each field's text back under its key. On Save,
 * actionPerformed reads the map, removes the row stored under the name the dialog opened with and
 * any row already using the new name, then inserts a fresh row. Callers construct the object and
 * then call activate, which blocks until a button hides the dialog.
 */
package fipm.gui.main;

import de.tum.in.fipm.base.database.Queryengine;
import de.tum.in.fipm.base.util.Settings;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class games_db_input implements ActionListener,CaretListener{
    private JDialog ui;
    /**
     * Keyed by name, date, starttime, endtime, host and database; the one-argument constructor
     * keeps the caller's map itself, so edits made in the dialog also appear in that map.
     */
    private Hashtable<String,String> inputs;
    /**
     * Name of the row being edited, or null for a new entry; Save deletes the row under this name
     * before inserting, so a rename replaces the old row instead of leaving it behind.
     */
    private String originalname;
    private final static int row=2;
    private final static int col=4;
    
    /**
     * With an empty map every field starts blank and Save has no original row to delete.
     */
    public games_db_input(){
        inputs= new Hashtable<String,String>();
        originalname=null;
        try {
            jbinit();
        }
        catch (Exception e){
            JOptionPane.showMessageDialog((Component) Settings.getStd().get("main_desktop"),e.toString(),toString(),JOptionPane.ERROR_MESSAGE);
        }
    }
    
    public games_db_input(Hashtable<String, String> inputs){
        this.inputs= inputs;
        originalname= inputs.get("name");
        try {
            jbinit();
        }
        catch (Exception e){
            JOptionPane.showMessageDialog((Component) Settings.getStd().get("main_desktop"),e.toString(),toString(),JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * The dialog is modal, so setVisible blocks here until actionPerformed hides it; the result is
     * always true and does not say whether the user saved.
     */
    public boolean activate(){
        ui.setVisible(true);
        return true; 
    }
    
    @Override
    public String toString(){
        return new String("Set Game");
    }
    
    /**
     * Fills a 7 by 2 grid row by row: six label and field pairs take twelve cells and the Save and
     * Cancel buttons share the last row. Each field name ends in _tf and must match a name tested
     * in caretUpdate, or that field's edits never reach inputs.
     */
    private void jbinit(){
        ui= new JDialog((JFrame) Settings.getStd().get("main_desktop"), toString(),true);
        ui.setSize(300,200);
        ui.setResizable(false);
        ui.setLocation(200,200);
        ui.getContentPane().setLayout(new GridLayout(7,2));
        
        
        JLabel label= new JLabel("Game name");
        label.setName("name_l");
        ui.getContentPane().add(label);
        JTextField textfield;
        if(inputs.get("name")==null){
            textfield= new JTextField("");
        }
        else{
            textfield= new JTextField(inputs.get("name"));
        }
        textfield.setName("name_tf");
        textfield.addCaretListener(this);
        ui.getContentPane().add(textfield);
        
        label=new JLabel("Game Date");
        label.setName("date_l");
        ui.getContentPane().add(label);
        if(inputs.get("date")==null){
            textfield= new JTextField(""); 
        }
        else{
            textfield=new JTextField(inputs.get("date"));
        }
        textfield.setName("date_tf");
        textfield.addCaretListener(this);
        ui.getContentPane().add(textfield);
        
        label=new JLabel("acceleration time");
        label.setName("starttime_l");
        ui.getContentPane().add(label);
        if(inputs.get("starttime")==null){
            textfield= new JTextField("");
        }
        else{
            textfield=new JTextField(inputs.get("starttime"));
        }
        textfield.setName("starttime_tf");
        textfield.addCaretListener(this);
        ui.getContentPane().add(textfield);
        
        label=new JLabel("end time");
        label.setName("endtime_l");
        ui.getContentPane().add(label);
        if(inputs.get("endtime")==null){
            textfield= new JTextField("");
        }
        else{
            textfield=new JTextField(inputs.get("endtime"));
        }
        textfield.setName("endtime_tf");
        textfield.addCaretListener(this);
        ui.getContentPane().add(textfield);
        
        label= new JLabel("host");
        label.setName("host_l");
        ui.getContentPane().add(label);
        if(inputs.get("host")==null){
            textfield= new JTextField("");
        }
        else{
            textfield=new JTextField(inputs.get("host"));
        }
        textfield.setName("host_tf");
        textfield.addCaretListener(this);
        ui.getContentPane().add(textfield);
        
        label= new JLabel("Database");
        label.setName("database_l");
        ui.getContentPane().add(label);
        if(inputs.get("database")==null){
            textfield= new JTextField("");
        }
        else{
            textfield=new JTextField(inputs.get("database"));
        }
        textfield.setName("database_tf");
        textfield.addCaretListener(this);
        ui.getContentPane().add(textfield);
        
        JButton button= new JButton("Save");
        button.setName("save");
        ui.getContentPane().add(button);
        button.addActionListener(this);
        
        button= new JButton("Cancel");
        button.setName("cancel");
        ui.getContentPane().add(button);
        button.addActionListener(this);
        
    }
    
    // escapes a value for use inside a single-quoted SQL string literal
    private static String sqlEscape(String value){
        // Each backslash and single quote is doubled, for example O'Neil\x becomes O''Neil\\x, so
        // both stay part of the quoted value; null is returned unchanged.
        if(value==null) return null;
        return value.replace("\\","\\\\").replace("'","''");
    }
    
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // A JButton's action command defaults to its label, so Save matches here and Cancel falls
        // through to only hiding the dialog.
        if(actionEvent.getActionCommand().compareTo("Save")==0){
            // An unset or empty name returns before the dialog is hidden, so the user can correct
            // it and press Save again.
            if(inputs.get("name")==null || inputs.get("name").compareTo("")==0){
                JOptionPane.showMessageDialog((Component) Settings.getStd().get("main_desktop"),"Please use a unique name",toString(),JOptionPane.ERROR_MESSAGE);
                return;
            }
            Queryengine dbengine=(Queryengine) Settings.getStd().get("main_dbengine");
            // When editing, the old row goes first; if the name was not changed, the query below
            // then finds no match.
            if(originalname!=null){
                dbengine.update((String) Settings.getStd().get("primary_host"),
                               (String) Settings.getStd().get("primary_database"),
                               "DELETE FROM game_databases WHERE name='"+sqlEscape(originalname)+"'");
            }
            Vector matches=dbengine.query_v((String) Settings.getStd().get("primary_host"),
                    (String) Settings.getStd().get("primary_database"),
                    "SELECT * FROM game_databases WHERE name='"+sqlEscape(inputs.get("name"))+"'");
            // Any other row already holding the new name is deleted, so Save overwrites a
            // duplicate instead of adding a second row with that name.
            if(matches.size()>0){
                dbengine.update(
                        (String) Settings.getStd().get("primary_host"),
                               (String) Settings.getStd().get("primary_database"),
                               "DELETE FROM game_databases WHERE name='"+sqlEscape(inputs.get("name"))+"'");
            }
            
            // Unset fields are stored as empty strings, and the database key fills the db column;
            // name needs no null check because the guard above rejected it. For name g1 with only
            // host h set, the values are ('g1','','','','h','').
            String insertQuery="INSERT INTO game_databases (name,date,starttime,endtime,host,db) VALUES ('"
                    +sqlEscape(inputs.get("name"))+"','"
                    +((inputs.get("date")==null)? "" : sqlEscape(inputs.get("date"))) +"','"
                    +((inputs.get("starttime")==null)? "" : sqlEscape(inputs.get("starttime"))) +"','"
                    +((inputs.get("endtime")==null)? "" : sqlEscape(inputs.get("endtime"))) +"','"
                    +((inputs.get("host")==null)? "" : sqlEscape(inputs.get("host"))) +"','"
                    +((inputs.get("database")==null)? "" : sqlEscape(inputs.get("database"))) +"')";
            dbengine.update((String) Settings.getStd().get("primary_host"),
                    (String) Settings.getStd().get("primary_database"),insertQuery);
            
            
        }
        // Reached after a completed Save or for any other button, which lets activate return.
        ui.setVisible(false);
    }

    @Override
    public void caretUpdate(CaretEvent caretEvent) {
        JTextField jf= (JTextField)caretEvent.getSource();
        if(jf.getName().compareTo("name_tf")==0){
            inputs.put("name", jf.getText());
        }
        if(jf.getName().compareTo("date_tf")==0){
            inputs.put("date", jf.getText());
        }
        if(jf.getName().compareTo("starttime_tf")==0){
            inputs.put("starttime", jf.getText());
        }
        if(jf.getName().compareTo("endtime_tf")==0){
            inputs.put("endtime", jf.getText());
        }
        if(jf.getName().compareTo("host_tf")==0){
            inputs.put("host", jf.getText());
        }
        if(jf.getName().compareTo("database_tf")==0){
            inputs.put("database", jf.getText());
        }
    }    
}
