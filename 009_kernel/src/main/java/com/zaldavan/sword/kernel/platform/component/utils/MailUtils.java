/*
 * Sends one SMTP message described by a MailSenderInfo. sendMail turns the host, port and
 * authentication flag into JavaMail session properties and attaches a password authenticator only
 * when authentication is on. It then builds a MIME message with a UTF-8 subject and body and hands
 * it to Transport. MailSenderInfo is a mutable holder filled through setters before the call, and
 * a new Session is created for each message.
 */
package com.zaldavan.sword.kernel.platform.component.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 邮件发送工具
 */
public class MailUtils {

	/**
	 * 发送邮件
	 */
	public static void sendMail(final MailSenderInfo info) throws SwordBaseCheckedException {
		Properties props = new Properties();
		props.put("mail.smtp.host", info.getMailServerHost());
		// A null or empty port leaves mail.smtp.port unset, so JavaMail falls back to its default
		// SMTP port.
		if (info.getMailServerPort() != null && !"".equals(info.getMailServerPort())) {
			props.put("mail.smtp.port", info.getMailServerPort());
		}
		// Written as the string "true" or "false", to match whether the authenticator below is
		// created.
		props.put("mail.smtp.auth", String.valueOf(info.isValidate()));
		Authenticator authenticator = null;
		if (info.isValidate()) {
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					// The credentials are read from info when the server asks for them, not when
					// the session is built.
					return new PasswordAuthentication(info.getUserName(), info.getPassword());
				}
			};
		}
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(props, authenticator));
			message.setFrom(new InternetAddress(info.getFromAddress()));
			// parse accepts a comma-separated list, so toAddress may name several recipients. An
			// invalid address throws AddressException, which is a MessagingException.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(info.getToAddress()));
			message.setSubject(info.getSubject(), "UTF-8");
			message.setSentDate(new Date());
			// Only HTML sends text/html. TXT, which is the default, and a null type both go to
			// setText as plain text.
			if (info.getMailType() == MailSenderInfo.MailType.HTML) {
				message.setContent(info.getContent(), "text/html;charset=UTF-8");
			} else {
				message.setText(info.getContent(), "UTF-8");
			}
			// Transport.send connects through the message's session, and so uses its
			// authenticator, then closes the connection.
			Transport.send(message);
		} catch (MessagingException ex) {
			throw new SwordBaseCheckedException("发送邮件时发生错误", ex);
		}
	}

	/**
	 * 邮件信息
	 */
	public static class MailSenderInfo {
		/**
		 * 邮件内容类型：纯文本或HTML
		 */
		public enum MailType {
			TXT, HTML
		}

		private String mailServerHost;
		private String mailServerPort;
		/**
		 * Controls both mail.smtp.auth and whether userName and password are supplied.
		 */
		private boolean validate;
		private String userName;
		private String password;
		private String fromAddress;
		/** 收件人，多个以逗号分隔 */
		private String toAddress;
		private String subject;
		private String content;
		private MailType mailType = MailType.TXT;

		public String getMailServerHost() {
			return mailServerHost;
		}

		public void setMailServerHost(String mailServerHost) {
			this.mailServerHost = mailServerHost;
		}

		public String getMailServerPort() {
			return mailServerPort;
		}

		public void setMailServerPort(String mailServerPort) {
			this.mailServerPort = mailServerPort;
		}

		public boolean isValidate() {
			return validate;
		}

		public void setValidate(boolean validate) {
			this.validate = validate;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getFromAddress() {
			return fromAddress;
		}

		public void setFromAddress(String fromAddress) {
			this.fromAddress = fromAddress;
		}

		public String getToAddress() {
			return toAddress;
		}

		public void setToAddress(String toAddress) {
			this.toAddress = toAddress;
		}

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public MailType getMailType() {
			return mailType;
		}

		public void setMailType(MailType mailType) {
			this.mailType = mailType;
		}
	}
}
