/*
 * Holds the login state of one HTTP session across requests. Login() returns the instance stored
 * in the HttpSession, creating it with a fresh RSA key pair on first use. doCheckPwd counts each
 * attempt, demands the captcha once the count exceeds maxLoginNum, and otherwise checks the
 * password through LoginCheck. On success it saves a success log and the private key through a
 * service and writes a login cookie encrypted with the public key; on failure it inserts a fail
 * log. doCaptcha produces the one-time code and its PNG image, and doPageInit restores the
 * remembered values from the latest login cookie.
 */
package com.zaldavan.sword.common.login.security;

import com.zaldavan.sword.common.login.base.ILoginInfo;
import com.zaldavan.sword.common.login.base.ILoginSession;
import com.zaldavan.sword.common.login.entity.LoginFailLog;
import com.zaldavan.sword.common.login.entity.LoginKey;
import com.zaldavan.sword.common.login.entity.LoginSuccessLog;
import com.zaldavan.sword.common.util.ServiceResult;
import com.zaldavan.sword.common.util.UUIDGenarator;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Serializable;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录会话：存于session("rsa__login")，持有本次登录的RSA密钥对、登录次数和验证码；
 * 登录成功后记录成功日志、保存私钥并写入用其公钥加密的登录cookie，失败时记录失败日志
 */
public class LoginSession implements ILoginSession, Serializable {

    /**
     * The instance is kept as an HttpSession attribute, which is why the class is Serializable.
     */
    private static final long serialVersionUID = 1L;

    private static final String CAPTCHA_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

    /**
     * user, pwd and captcha start empty and are filled from the login form through the setters, or
     * by doPageInit.
     */
    private String user = "";
    private String pwd = "";
    private String captcha = "";
    private Boolean rememberPwd = false;
    private Boolean autoLogin = false;
    private Boolean rememberUser = false;
    /**
     * Starts from the ILoginInfo value and can be changed per instance through setMaxLoginNum.
     */
    private int maxLoginNum = ILoginInfo.maxLoginNum;
    /** 本会话的登录次数 */
    private int loginNum = 0;
    /** 最近一次生成的验证码 */
    private String captchaCode;
    /**
     * Created once in the constructor and never replaced, so the public key handed to the page and
     * the private key saved on success always belong together.
     */
    private KeyPair keyPair;

    /**
     * Each new login session generates its own 1024-bit RSA pair. getInstance throws
     * NoSuchAlgorithmException if no RSA provider is available.
     */
    public LoginSession() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        this.keyPair = generator.generateKeyPair();
    }

    /**
     * 取session中的登录会话，没有时新建
     */
    public static ILoginSession Login(HttpServletRequest request) throws NoSuchAlgorithmException {
        // getSession() creates an HttpSession when the request has none.
        HttpSession session = request.getSession();
        ILoginSession login = (ILoginSession) session.getAttribute(id_loginInSessoion);
        // Only the first call in an HttpSession creates an instance; later calls return the stored
        // one, so loginNum and captchaCode carry over between requests.
        if (login == null) {
            login = new LoginSession();
            session.setAttribute(id_loginInSessoion, login);
        }
        return login;
    }

    @Override
    public void Count(HttpServletRequest request) {
        // The request is not used; each call adds one attempt.
        this.loginNum++;
    }

    /**
     * 登录次数超过maxLoginNum后须输入验证码
     */
    @Override
    public Boolean isBeyondScope() {
        // Strictly greater: with maxLoginNum 3, attempts 1–3 need no captcha and the 4th onward
        // do.
        return this.loginNum > this.maxLoginNum;
    }

    @Override
    public ServiceResult doCheckPwd(HttpServletRequest request, HttpServletResponse response) {
        // Counted before the test, so the current attempt is included in isBeyondScope.
        Count(request);
        LoginCheck check = new LoginCheck();
        ServiceResult sr;
        // Past the limit, a missing code (none drawn yet, or already used) or a case-insensitive
        // mismatch fails with errorCaptcha, and the password is not checked at all.
        if (isBeyondScope() && (this.captchaCode == null || !this.captchaCode.equalsIgnoreCase(this.captcha))) {
            sr = new ServiceResult();
            sr.setStatus(String.valueOf(ILoginInfo.errorCaptcha));
            sr.setMessage("验证码错误！");
        }
        else {
            sr = check.CheckPwd(this.user, this.pwd, request, response);
            if (isBeyondScope()) {
                // Once past the limit, the code is consumed by this attempt whatever its result,
                // so every further attempt needs a new image from doCaptcha.
                this.captchaCode = null;
            }
        }
        // One timestamp, used for either the success log or the fail log.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        if (sr.isSuccess()) {
            LoginSuccessLog log = new LoginSuccessLog();
            // The token id links three records: the success-log key, the stored key's id and the
            // new cookie's name.
            log.setId(check.getTokenId());
            log.setUserId(check.getUserID());
            log.setLoginTime(now);
            RSAPrivateKey privateKey = (RSAPrivateKey) this.keyPair.getPrivate();
            LoginKey key = new LoginKey();
            key.setId(check.getTokenId());
            // The private key is stored as the hex exponent and the hex modulus joined by "-";
            // exponent 0x1f and modulus 0xab would give "1f-ab".
            key.setKey(privateKey.getPrivateExponent().toString(16) + "-" + privateKey.getModulus().toString(16));
            // 删除该用户原来的登录cookie及其密钥
            RsaCookies cookies = new RsaCookies();
            // Loads this browser's login cookies so that the user's existing cookie can be found.
            cookies.InitCurUser(request.getCookies());
            // Returns null when the user has no such cookie; null is then passed to the service in
            // place of a cookie name.
            RsaCookie old = cookies.DelCookie(this.user, response);
            try {
                // Saves the log, the key and the old cookie name in one service call. If it fails,
                // the exception is only printed, and the new cookie is still written and the
                // success result returned.
                SwordServiceUtils.callService("/loginok/saveLoginSuccess", new Object[] { log, key, old == null ? null : old.CookieName });
            }
            catch (SwordBaseCheckedException e) {
                e.printStackTrace();
            }
            RsaCookie rsa = new RsaCookie();
            rsa.CookieName = check.getTokenId();
            rsa.sUserCode = this.user;
            // The flags are written as "true" or "false", which doPageInit reads back with
            // Boolean.valueOf.
            rsa.bUserCode = String.valueOf(this.rememberUser);
            rsa.bPwd = String.valueOf(this.rememberPwd);
            // The password goes into the cookie only when rememberPwd is set; otherwise the value
            // is empty.
            rsa.sPwd = this.rememberPwd ? this.pwd : "";
            rsa.bAutoLogin = String.valueOf(this.autoLogin);
            // Encrypted with this session's public key; the matching private key is the one just
            // saved under the same token id.
            rsa.WriteCookie(response, (RSAPublicKey) this.keyPair.getPublic());
        }
        else {
            LoginFailLog log = new LoginFailLog();
            // Fail logs get a new UUID as key, while success logs use the token id.
            log.setId(UUIDGenarator.nextUUID());
            log.setIp(request.getRemoteAddr());
            // The status string is turned back into a number, so a non-numeric status would throw
            // NumberFormatException here.
            log.setErrorCode(Integer.parseInt(sr.getStatus()));
            log.setUserCode(this.user);
            // On the captcha path CheckPwd is never called, so this is whatever a fresh LoginCheck
            // holds.
            log.setUserId(check.getUserID());
            log.setErrorDate(now);
            // Inserted directly, not through a service call like the success log.
            log.Insert();
        }
        return sr;
    }

    /**
     * 生成验证码，以png图片写回前台
     */
    @Override
    public void doCaptcha(HttpServletRequest request, HttpServletResponse response) {
        // One SecureRandom draws the code characters, the noise lines, the colors and the vertical
        // jitter.
        SecureRandom random = new SecureRandom();
        StringBuilder code = new StringBuilder();
        // Four characters from 32 give 32^4 = 1,048,576 possible codes.
        for (int i = 0; i < 4; i++) {
            code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        }
        // Stored before drawing and replacing any earlier code, so only the code in the latest
        // image is accepted.
        this.captchaCode = code.toString();
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        // Six noise lines, each color component in 0–199, so they stay darker than the white
        // background.
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(80), random.nextInt(30), random.nextInt(80), random.nextInt(30));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
        // Character i starts at x = 6 + 18·i, which is 6, 24, 42 and 60. The baseline is 22 +
        // (0..4) − 2, so 20 to 24, and the color components are 0–149, darker than the lines.
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            g.drawString(String.valueOf(this.captchaCode.charAt(i)), 6 + i * 18, 22 + random.nextInt(5) - 2);
        }
        // Graphics resources are freed before the image is encoded.
        g.dispose();
        response.setContentType("image/png");
        // Tells the browser not to reuse a cached image, so each request shows the newly stored
        // code.
        response.setHeader("Cache-Control", "no-cache");
        try {
            // If writing fails, the IOException is only printed, while captchaCode has already
            // been replaced.
            ImageIO.write(image, "png", response.getOutputStream());
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录页面初始化：从该浏览器最近一次登录的cookie中取出记住的用户和密码
     */
    @Override
    public void doPageInit(HttpServletRequest request, HttpServletResponse response) {
        // Returns null when the browser has no login cookie, and the fields then keep their
        // current values.
        RsaCookie rsa = new RsaCookies().InitCurUser(request.getCookies());
        if (rsa != null) {
            this.rememberUser = Boolean.valueOf(rsa.bUserCode);
            this.rememberPwd = Boolean.valueOf(rsa.bPwd);
            this.autoLogin = Boolean.valueOf(rsa.bAutoLogin);
            // The user name is restored when either the user or the password was remembered; with
            // rememberUser false and rememberPwd true it is still filled in.
            this.user = this.rememberUser || this.rememberPwd ? rsa.sUserCode : "";
            this.pwd = this.rememberPwd ? rsa.sPwd : "";
        }
    }

    @Override
    public String getUser() {
        return this.user;
    }

    @Override
    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String getPwd() {
        return this.pwd;
    }

    @Override
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    @Override
    public Boolean getRememberPwd() {
        return this.rememberPwd;
    }

    @Override
    public void setRememberPwd(Boolean rememberPwd) {
        this.rememberPwd = rememberPwd;
    }

    @Override
    public Boolean getAutoLogin() {
        return this.autoLogin;
    }

    @Override
    public void setAutoLogin(Boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    @Override
    public Boolean getRememberUser() {
        return this.rememberUser;
    }

    @Override
    public void setRememberUser(Boolean rememberUser) {
        this.rememberUser = rememberUser;
    }

    @Override
    public void setMaxLoginNum(int maxLoginNum) {
        this.maxLoginNum = maxLoginNum;
    }

    /**
     * Exponent and modulus are given as hex strings, the same radix used when the private key is
     * saved.
     */
    @Override
    public String getPublicKeyExponent() {
        return ((RSAPublicKey) this.keyPair.getPublic()).getPublicExponent().toString(16);
    }

    @Override
    public String getPublicKeyModulus() {
        return ((RSAPublicKey) this.keyPair.getPublic()).getModulus().toString(16);
    }

    /**
     * Returns the captcha the user typed in, not the generated captchaCode.
     */
    @Override
    public String getCaptcha() {
        return this.captcha;
    }

    @Override
    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

}
