# Functions of the image menu (fipm/gui/main/imgMnu.xml).
# The menu runs them in an interpreter whose global "fipm" is the main window.
import __main__
from javax.swing import JOptionPane


def showSelectedExperiments():
    fipm = __main__.fipm
    names = [game.getName() for game in fipm.getSelectedGames()]
    if not names:
        names = ["No experiment selected."]
    JOptionPane.showMessageDialog(fipm, "\n".join(names), "Selected experiments",
                                  JOptionPane.INFORMATION_MESSAGE)
