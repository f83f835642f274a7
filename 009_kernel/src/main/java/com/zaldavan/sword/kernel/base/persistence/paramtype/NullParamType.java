/*
 * Immutable holder of the java.sql.Types code that goes with a SQL NULL parameter.
 */
package com.zaldavan.sword.kernel.base.persistence.paramtype;

/**
 * 空值参数，记录空值对应的SQL类型(java.sql.Types)
 */
public class NullParamType {

    private final int type;

    public NullParamType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

}
