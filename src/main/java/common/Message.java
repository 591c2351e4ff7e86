package common;

/**
 * A message reported by a product, known by its code.
 */
public class Message {
    private int code;

    public Message withCode(int code) {
        this.code = code;
        return this;
    }

    public String getText() {
        if (code == -1) return "Unexpected failure, run with -sanityCheck to see its cause";
        return "Message " + code;
    }
}
