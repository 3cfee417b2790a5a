package fipm.gui.util.optionDialog;

import de.tum.in.fipm.base.util.Settings;

import fipm.data.db.DBConstants;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Modal dialogs for the settings: the database dialog (connection to the
 * main database and the name of the cache database) and the options dialog
 * (the database settings and the paths). Both return the entered values as
 * new Settings, to be merged by {@link Settings#update(Settings)}, or null
 * if the user cancelled.
 */
public class OptionsDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = -4810318254011730268L;

	/** The database settings: key, label */
	protected static final String[][] DATABASE_KEYS = {
			{ "primary_host", "Host" },
			{ "primary_port", "Port" },
			{ "primary_database", "Database" },
			{ "primary_user", "User" },
			{ "primary_password", "Password" },
			{ "primary_cache", "Cache database" } };

	/** The further settings of the options dialog: key, label */
	protected static final String[][] PATH_KEYS = {
			{ "jython_scripts", "Jython script path" },
			{ "fipm_home", "FIPM home directory" },
			{ "player_images", "Player images" } };

	protected Vector<String> keys = new Vector<String>();

	protected Vector<JTextField> fields = new Vector<JTextField>();

	protected JButton ok = new JButton("OK");

	protected JButton cancel = new JButton("Cancel");

	protected boolean isOK = false;

	protected OptionsDialog(Frame owner, String title, Settings current, boolean withPaths) {
		super(owner, title, true);
		JPanel form = new JPanel(new GridBagLayout());
		form.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		addFields(form, DATABASE_KEYS, current);
		if (withPaths) {
			addFields(form, PATH_KEYS, current);
		}
		getContentPane().add(form, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		ok.addActionListener(this);
		cancel.addActionListener(this);
		buttons.add(cancel);
		buttons.add(ok);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(owner);
	}

	protected void addFields(JPanel form, String[][] keyLabels, Settings current) {
		for (String[] keyLabel : keyLabels) {
			String key = keyLabel[0];
			JTextField field = key.equals("primary_password") ? new JPasswordField(25)
					: new JTextField(25);
			Object value = current == null ? null : current.get(key);
			if (value == null && current == null) {
				if (key.equals("primary_host")) {
					value = "localhost";
				} else if (key.equals("primary_port")) {
					value = DBConstants.DB_PORT;
				}
			}
			if (value != null) {
				field.setText(value.toString());
			}
			GridBagConstraints c = new GridBagConstraints();
			c.gridy = keys.size();
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2, 2, 2, 6);
			form.add(new JLabel(keyLabel[1] + ":"), c);
			c.gridx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			form.add(field, c);
			keys.add(key);
			fields.add(field);
		}
	}

	public void actionPerformed(ActionEvent e) {
		isOK = e.getSource() == ok;
		setVisible(false);
	}

	/**
	 * @return the entered settings; empty fields are left out except the
	 *         password
	 */
	protected Settings getSettings() {
		Settings result = new Settings();
		for (int i = 0; i < keys.size(); i++) {
			String value = fields.get(i).getText();
			if (value.length() > 0 || keys.get(i).equals("primary_password")) {
				result.put(keys.get(i), value, true);
			}
		}
		return result;
	}

	protected static Settings show(Frame owner, String title, Settings current, boolean withPaths) {
		OptionsDialog dlg = new OptionsDialog(owner, title, current, withPaths);
		dlg.setVisible(true);
		dlg.dispose();
		return dlg.isOK ? dlg.getSettings() : null;
	}

	/**
	 * Asks for the database settings, starting with default values.
	 * 
	 * @return the entered settings or null if cancelled
	 */
	public static Settings showDatabaseDialog(Frame owner) {
		return show(owner, "Database settings", null, false);
	}

	/**
	 * Asks for the database settings, starting with the current ones.
	 * 
	 * @return the entered settings or null if cancelled
	 */
	public static Settings showDatabaseDialog(Frame owner, Settings current) {
		return show(owner, "Database settings", current, false);
	}

	/**
	 * Asks for the database settings and the paths, starting with the
	 * current ones.
	 * 
	 * @return the entered settings or null if cancelled
	 */
	public static Settings showOptionsDialog(Frame owner, Settings current) {
		return show(owner, "Preferences", current, true);
	}
}
