/*
 * Shows a form for entering a name; once the name passes validation, sends a menu message to the
 * owner screen and shows that screen again.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ResultScene implements CommandListener {

	private GameScreen owner;
	private AppMidlet midlet;
	private Form form;
	private TextField nameField;
	private Command clearCommand;
	private Command submitCommand;

	public ResultScene(GameScreen owner, AppMidlet midlet, int points) {
		this.owner = owner;
		form = new Form("");
		// The field takes up to 10 characters with no input constraint, though submission accepts
		// at most five.
		nameField = new TextField("Name", null, 10, 0);
		// Type 3 is Command.CANCEL and type 4 is Command.OK; commandAction tells the two commands
		// apart by type.
		clearCommand = new Command(CupScreen.noText, 3, 0);
		submitCommand = new Command(CupScreen.yesText, 4, 0);
		form.append(nameField);
		form.addCommand(clearCommand);
		form.addCommand(submitCommand);
		form.setCommandListener(this);
		this.midlet = midlet;
		Display.getDisplay(midlet).setCurrent(form);
	}

	public final void commandAction(Command command, Displayable disp) {
		if (command.getCommandType() == 3) nameField.setString("");
		else if (command.getCommandType() == 4) {
			// After trimming, the name must be non-empty, not the word null in any letter case,
			// free of spaces and at most five characters long; otherwise the form simply stays
			// shown.
			if (nameField.getString().trim().equals("")
					|| nameField.getString().trim().toLowerCase().equals("null")
					|| (nameField.getString().trim().indexOf(" ")) >= 0
					|| nameField.getString().trim().length() > 5) {
				;
			} else {
				((CupScreen) owner).onMessage(Message.of(
						CupScreen.menuCommand, new byte[][] { "b".getBytes() }));
				Display.getDisplay(midlet).setCurrent(owner);
			}
		}
	}
}
