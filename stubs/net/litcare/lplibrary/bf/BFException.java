// Stand-in for the blood-lipid meter vendor library net.litcare.lplibrary (a vendor jar no registry
// serves): a record that can't be read.
package net.litcare.lplibrary.bf;

public class BFException extends Exception {
    public BFException(String message) {
        super(message);
    }
}
