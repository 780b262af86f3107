// Stand-in for the blood-lipid meter vendor library net.litcare.lplibrary (a vendor jar no registry
// serves): the items of a blood-lipid record.
package net.litcare.lplibrary.bf;

public enum BFType {
    CHOL, HDL, TRIG, LDL, CHOL_HDL
}
