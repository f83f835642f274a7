/*
 * A serializable value object for one attachment: its id, name, raw content bytes, and its
 * ownership, status and audit fields. Identity rests on fjid alone, because equals and hashCode
 * compare only that field. Two objects with different content but the same fjid therefore count as
 * one in a HashSet or as map keys. toString leaves the content bytes out.
 */
package com.zaldavan.sword.extensions.appendix.vo;

import com.zaldavan.sword.kernel.utils.SwordDateUtils;

import java.io.Serializable;
import java.sql.Date;

public class AppendixVO implements Serializable {

    /**
     * This must not change while serialized files exist, because AppendixSerializedFileParser
     * reads these objects back and a different value makes deserialization fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -2630263157516988191L;

    /** 附件id */
    private String fjid;
    /** 附件名称 */
    private String fjmcxx;
    /** 附件内容 */
    private byte[] fjnrxx;

    /** 实际归属日期 */
    private Date sjgsrq;
    /** 实际归属地区 */
    private String sjgsdq;
    /** 附件状态 */
    private String fjzt;
    /** 交易id */
    private String jyid;
    /** 业务主键 */
    private String ywzb;
    /** 修改人代码 */
    private String xgrDm;
    /** 修改日期 */
    private Date xgrq;
    /** 录入人代码 */
    private String lrrDm;
    /** 录入日期 */
    private Date lrrq;
    /**存储位置*/
    private String ccwz;

    public String getCcwz() {
        return ccwz;
    }

    public void setCcwz(String ccwz) {
        this.ccwz = ccwz;
    }

    public String getYwzb() {
        return ywzb;
    }

    public void setYwzb(String ywzb) {
        this.ywzb = ywzb;
    }

    public String getXgrDm() {
        return xgrDm;
    }

    public void setXgrDm(String xgrDm) {
        this.xgrDm = xgrDm;
    }

    public Date getXgrq() {
        return xgrq;
    }

    public void setXgrq(Date xgrq) {
        this.xgrq = xgrq;
    }

    public String getLrrDm() {
        return lrrDm;
    }

    public void setLrrDm(String lrrDm) {
        this.lrrDm = lrrDm;
    }

    public Date getLrrq() {
        return lrrq;
    }

    public void setLrrq(Date lrrq) {
        this.lrrq = lrrq;
    }

    public String getJyid() {
        return jyid;
    }

    public void setJyid(String jyid) {
        this.jyid = jyid;
    }

    public String getFjid() {
        return fjid;
    }

    public void setFjid(String fjid) {
        this.fjid = fjid;
    }

    public String getFjmcxx() {
        return fjmcxx;
    }

    public void setFjmcxx(String fjmcxx) {
        this.fjmcxx = fjmcxx;
    }

    /**
     * Returns the stored array itself, and the setter keeps the caller's array. Changes made
     * through either reference show up in this object.
     */
    public byte[] getFjnrxx() {
        return fjnrxx;
    }

    public void setFjnrxx(byte[] fjnrxx) {
        this.fjnrxx = fjnrxx;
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

    public String getFjzt() {
        return fjzt;
    }

    public void setFjzt(String fjzt) {
        this.fjzt = fjzt;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(256);
        // Prints fields in a fixed order as label:value plus a space, with null shown as empty and
        // dates formatted by SwordDateUtils format index 0. fjnrxx is never printed, so the output
        // stays short whatever the attachment size.
        sb.append("fjid:").append(fjid != null ? fjid : "").append(" ").append("fjmcxx:")
                .append(fjmcxx != null ? fjmcxx : "").append(" ").append("sjgsrq:")
                .append(sjgsrq != null ? SwordDateUtils.toDateStrByFormatIndex(sjgsrq, 0) : "").append(" ")
                .append("sjgsdq:").append(sjgsdq != null ? sjgsdq : "").append(" ").append("fjzt:")
                .append(fjzt != null ? fjzt : "").append(" ").append("jyid:").append(jyid != null ? jyid : "")
                .append(" ").append("ywzb:").append(ywzb != null ? ywzb : "").append(" ").append("lrrDm:")
                .append(lrrDm != null ? lrrDm : "").append(" ").append("lrrq:")
                .append(lrrq != null ? SwordDateUtils.toDateStrByFormatIndex(lrrq, 0) : "").append(" ").append("xgrDm:")
                .append(xgrDm != null ? xgrDm : "").append(" ").append("xgrq:")
                .append(xgrq != null ? SwordDateUtils.toDateStrByFormatIndex(xgrq, 0) : "").append(" ").append("ccwz:")
                .append(ccwz != null ? ccwz : "").append(" ");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes fjid only, to match equals; with fjid null the result is 31 * 1 + 0 = 31.
        // Changing fjid while the object sits in a hash-based collection leaves it in the bucket
        // for the old hash.
        result = prime * result + ((fjid == null) ? 0 : fjid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // AppendixVO.
        if (getClass() != obj.getClass())
            return false;
        AppendixVO other = (AppendixVO) obj;
        // Two objects whose fjid is null are equal to each other.
        if (fjid == null) {
            if (other.fjid != null)
                return false;
        } else if (!fjid.equals(other.fjid))
            return false;
        return true;
    }

}
