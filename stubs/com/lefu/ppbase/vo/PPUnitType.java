// Stand-in for com.lefu.ppbase.vo.PPUnitType (the scale SDK's base library), not served by any
// registry. Weight units the scale can show; only those used.
package com.lefu.ppbase.vo;

public enum PPUnitType {
    Unit_KG
}
