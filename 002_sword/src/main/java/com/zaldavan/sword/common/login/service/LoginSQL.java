/*
 * Holds persistence helpers for login: saving a success log with its key, fetching a key or a
 * user, and checking a password against org_certification with lockout. CheckPwd reads the
 * certification row and counts failures in loginFailNum. It locks the account at five failures and
 * keeps it locked for two hours from loginFailTime, writing each change back with update. Its int
 * result packs a status code in the low 16 bits and the failure count above them. The lookup
 * helpers print and swallow exceptions and return null instead.
 */
package com.zaldavan.sword.common.login.service;

import com.zaldavan.sword.common.login.entity.LoginKey;
import com.zaldavan.sword.common.login.entity.LoginSuccessLog;
import com.zaldavan.sword.common.org.entity.OrgCertification;
import com.zaldavan.sword.common.org.entity.OrgUser;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.lambdaworks.crypto.SCryptUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@ServiceContainer("loginok")
public class LoginSQL {
	@Service("saveLoginSuccess")
	public Boolean SaveSuccess(LoginSuccessLog log, LoginKey key, String delId) throws SwordBaseCheckedException {
	  Boolean b = false;
	  try {
      IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
      dao.insert(log);
      dao.insert(key);
      if (delId!=null) dao.deleteByprimaryKey(LoginKey.class, delId);
    } catch (SwordBaseCheckedException e) {
      e.printStackTrace();
    }
	  return b;
  }
	public long SaveEntity(){
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Service("getKeyById")
	public <T> T getKeybyId(Class<T> c,String s){
		T t=null;
		try {
      IPersistenceService dao=SwordPersistenceUtils.getPersistenceService();
      t = (T) dao.findOneByPrimaryKey((Class) c, s);
    } catch (Exception e) {
      e.printStackTrace();
    }
		return t;
	}
	
	@Service("getUserByCode")
	public OrgUser getUserByCode(String code) {
    OrgUser user = null;
    IPersistenceService dao = null;
    try {
      dao = SwordPersistenceUtils.getPersistenceService();
      // A null or empty code skips the query and returns null; a lookup exception also yields
      // null.
      if (code != null && code.length() > 0) {
        String sql = "select * from org_user o where o.user_code = ?";
        List<Object> params = new ArrayList<Object>();
        params.add(code);
        user = (OrgUser) dao.findOneBySql(OrgUser.class, sql, params.toArray());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return user;
	}

	@Service("CheckPwd")
	public int CheckPwd(String id, String pwd) throws SwordBaseCheckedException{
    IPersistenceService dao = null;
		// ret starts at 4, so a missing id or a missing certification row comes back as plain 4
		// with a zero count.
		int ret=4, inum=0;
    boolean bTimeOutUnlocked = false;
		if (id != null && id.length() > 0) {
      String sql = "select * from org_certification o where o.user_uuid = ?";
      List<Object> params = new ArrayList<Object>();
      params.add(id);
      OrgCertification certification = null;
      try {
        dao = SwordPersistenceUtils.getPersistenceService();
        certification = (OrgCertification) dao.findOneBySql(OrgCertification.class, sql, params.toArray());
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (certification!=null) {
        int locked = certification.getLocked();
        inum = certification.getLoginFailNum();
        DateTime t1 =new DateTime(new java.util.Date());
        DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        if (locked > 0){
          // A locked row with fewer than five failures returns 8 at once, without checking the
          // password or updating the row.
          if (inum < 5){
            ret = 8;
            inum = inum <<16;
            ret = ret+inum;
            return ret;
          } else {
            String sTime = certification.getLoginFailTime();
            DateTime t = t1;
            // A missing or empty fail time leaves t at now, so the span is 0 hours and the account
            // stays locked.
            if (sTime!=null && sTime.length()>0){
              t = DateTime.parse(sTime, format);
            }
            Duration dt = new Duration(t, t1);
            long span = dt.getStandardHours();
            // Inside the two-hour window each attempt still raises the count and is saved. For
            // example, count 6 becomes 7, and the method returns 5 + (7 << 16) = 458757.
            if (span < 2){
              ret = 5; // 账户已锁定,请2小时后再试！
              inum++;
              certification.setLoginFailNum(inum);
              if (inum==5) {
                certification.setLoginFailTime(t1.toString(format));
              }
              dao.update(certification);
              inum = inum <<16;
              ret = ret+inum;
              return ret;
            } else {
              // Past two hours the count restarts from 0 and the password is checked as if the
              // account were unlocked; a wrong password then records a fresh fail time.
              inum = 0;
              bTimeOutUnlocked = true;
            }
          }
        } 
        String salt = certification.getSalt();
        // The salt wraps the password on both sides before the scrypt check against the stored
        // hash, so the stored hash must have been made from the same wrapping.
        boolean result = SCryptUtil.check(salt + pwd + salt, certification.getPassword());
        if (result) {
          // Success clears the count and the lock and stores now as the fail time.
          certification.setLoginFailNum(0);
          certification.setLoginFailTime(t1.toString(format));
          certification.setLocked(0);
          dao.update(certification);
          ret = 0;
        } else {
          inum++;
          certification.setLoginFailNum(inum);
          // Reaching the fifth failure stamps the time that starts the two-hour lock.
          if (inum==5 || bTimeOutUnlocked) {
            certification.setLoginFailTime(t1.toString(format));
          }
          if (inum < 5) certification.setLocked(0); 
          else certification.setLocked(1);
          dao.update(certification);
          ret = 4;
        }
      }
		 }
    // Packs the count above the status. For example, four failures on a wrong password give 4 + (4
    // << 16) = 262148; the status is value & 0xFFFF and the count is value >> 16.
    inum = inum <<16;
    ret = ret+inum;
		return ret;
	}
}
