/*
 * A serializable record of index data for an appendix, made of string and java.sql.Date fields
 * with getters and setters, plus a toString that prints every field as a label:value pair.
 */
package com.zaldavan.sword.extensions.appendix.vo;

import com.zaldavan.sword.kernel.utils.SwordDateUtils;

import java.io.Serializable;
import java.sql.Date;

public class AppendixIndexVO implements Serializable {

    /**
     * Keep this value fixed so that streams written earlier still deserialize. A different value
     * makes ObjectInputStream reject old data with InvalidClassException. Adding or removing
     * fields under the same value stays readable by default serialization, and fields absent from
     * the stream are left null.
     */
    private static final long serialVersionUID = -327017140530827938L;

    /** 业务主键 */
    private String gs3_ywzj1;
    /** 交易ID */
    private String gt3_jyid;
    /** 归档标记 */
    private String gs3_dzbj;
    /** 归档日期 */
    private Date gs3_dzrq;
    /** 存储位置 */
    private String gs3_ccwz;
    /** 实际归属日期 */
    private Date sjgsrq;
    /** 实际归属地区 */
    private String sjgsdq;
    /** 数据来源渠道 */
    private String gs3_sjlyqd;
    /** yspz补充的附属表信息 */
    private String yspz_xmlsjgssjjg;

    public String getYspz_xmlsjgssjjg() {
        return yspz_xmlsjgssjjg;
    }

    /**
     * The parameter name differs from the field, so the assignment needs no this qualifier. The
     * other underscore-named setters work the same way.
     */
    public void setYspz_xmlsjgssjjg(String yspzXmlsjgssjjg) {
        yspz_xmlsjgssjjg = yspzXmlsjgssjjg;
    }

    public String getGs3_ywzj1() {
        return gs3_ywzj1;
    }

    public void setGs3_ywzj1(String gs3Ywzj1) {
        gs3_ywzj1 = gs3Ywzj1;
    }

    public String getGt3_jyid() {
        return gt3_jyid;
    }

    public void setGt3_jyid(String gt3Jyid) {
        gt3_jyid = gt3Jyid;
    }

    public String getGs3_dzbj() {
        return gs3_dzbj;
    }

    public void setGs3_dzbj(String gs3Dzbj) {
        gs3_dzbj = gs3Dzbj;
    }

    public Date getGs3_dzrq() {
        return gs3_dzrq;
    }

    public void setGs3_dzrq(Date gs3Dzrq) {
        gs3_dzrq = gs3Dzrq;
    }

    public String getGs3_ccwz() {
        return gs3_ccwz;
    }

    public void setGs3_ccwz(String gs3Ccwz) {
        gs3_ccwz = gs3Ccwz;
    }

    public Date getSjgsrq() {
        return sjgsrq;
    }

    public void setSjgsrq(Date sjgsrq) {
        this.sjgsrq = sjgsrq;
    }

    public String getSjgsdq() {
        return sjgsdq;
    }

    public void setSjgsdq(String sjgsdq) {
        this.sjgsdq = sjgsdq;
    }

    public String getGs3_sjlyqd() {
        return gs3_sjlyqd;
    }

    public void setGs3_sjlyqd(String gs3Sjlyqd) {
        gs3_sjlyqd = gs3Sjlyqd;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, each as label:value followed by one space, so the
        // result always ends with a space. A null field prints an empty value, so with every field
        // null the output starts "gs3_ywzj1: gt3_jyid: ". The 256 only sizes the builder's initial
        // buffer.
        StringBuilder sb = new StringBuilder(256);
        sb.append("gs3_ywzj1:").append(gs3_ywzj1 != null ? gs3_ywzj1 : "").append(" ").append("gt3_jyid:")
                .append(gt3_jyid != null ? gt3_jyid : "").append(" ").append("gs3_dzbj:")
                .append(gs3_dzbj != null ? gs3_dzbj : "").append(" ").append("gs3_dzrq:")
                .append(gs3_dzrq != null ? SwordDateUtils.toDateStrByFormatIndex(gs3_dzrq, 0) : "").append(" ")
                .append("gs3_ccwz:").append(gs3_ccwz != null ? gs3_ccwz : "").append(" ").append("sjgsrq:")
                .append(sjgsrq != null ? SwordDateUtils.toDateStrByFormatIndex(sjgsrq, 0) : "").append(" ")
                .append("sjgsdq:").append(sjgsdq != null ? sjgsdq : "").append(" ").append("gs3_sjlyqd:")
                .append(gs3_sjlyqd != null ? gs3_sjlyqd : "").append(" ").append("yspz_xmlsjgssjjg:")
                .append(yspz_xmlsjgssjjg != null ? yspz_xmlsjgssjjg : "").append(" ");
        return sb.toString();
    }

}
