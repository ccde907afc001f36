/*
 * Reads one statement, up to a semicolon, from text through the static Tokenizer. If its second
 * token is an opening parenthesis, the delimiter tokens are stripped and what remains goes to the
 * subclass's execute, whose result parse returns; otherwise parse returns null. Each node also
 * keeps a lazily created list of other nodes with no duplicates, and each of them is told through
 * onNotify when notifyListeners runs.
 */
import java.util.Vector;

public abstract class CommandNode {
    private static String[] delimiters = {
        " ", "\t", "\n", "\r", "(", ",", ")", ";", "="
    };
    private static String[] whitespace = {
        " ", "\t", "\n", "\r"
    };
    private Vector listeners;

    public final Object parse(String text) {
        // The Tokenizer keeps static settings shared with other readers, so they are set again on
        // every call.
        Tokenizer.setDelimiters(delimiters);
        Tokenizer.setWhitespace(whitespace);
        Tokenizer.setText(text);
        String[] parts = Tokenizer.readUntil(";");

        if (parts[1].equals("(")) {
            parts = Tokenizer.stripTokens(parts, delimiters);
            return execute(parts);
        }
        return null;
    }

    public abstract Object execute(String[] args);

    public final void addListener(CommandNode listener) {
        if (listeners == null) {
            listeners = new Vector();
        }
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public final void removeListener(CommandNode listener) {
        if (listeners == null) {
            return;
        }
        listeners.removeElement(listener);
    }

    public final void notifyListeners(int event) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            CommandNode listener = (CommandNode) listeners.elementAt(i);
            listener.onNotify(this);
        }
    }

    public abstract void onNotify(Object node);
}
