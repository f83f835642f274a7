-- Bill-code (003) schema for H2 in Oracle mode, run by the data source URL: INIT=RUNSCRIPT FROM 'classpath:billcode-h2.sql'
-- SWORD_BILLRULE: one rule per bill type (DJBS), loaded by the service Sword_BillCode_LoadConfig.
CREATE TABLE IF NOT EXISTS SWORD_BILLRULE (
	DJBS VARCHAR2(50) PRIMARY KEY,
	YDM VARCHAR2(50),
	SFLX VARCHAR2(2) NOT NULL,
	SFGSXH VARCHAR2(2) NOT NULL,
	XHCD NUMBER(2),
	MBC VARCHAR2(50),
	RQGS VARCHAR2(50),
	CCB VARCHAR2(30) NOT NULL,
	CACHE NUMBER(10) NOT NULL
);
-- Store table named by SWORD_BILLRULE.CCB: the numbers handed out per (YDM, DJBS); SYBZ 'N' = rolled back.
CREATE TABLE IF NOT EXISTS SWORD_BILLRECORD (
	YDM VARCHAR2(50) NOT NULL,
	DJBS VARCHAR2(50) NOT NULL,
	DQXH NUMBER(20) NOT NULL,
	XGR_DM VARCHAR2(50),
	XGRQ DATE,
	SYBZ CHAR(1),
	PRIMARY KEY (YDM, DJBS, DQXH)
);
CREATE ALIAS IF NOT EXISTS GETLXDJH FOR "com.zaldavan.sword.billcode.persistence.H2BillCodeFunctions.getLxDjh";
CREATE ALIAS IF NOT EXISTS GETFLXDJH FOR "com.zaldavan.sword.billcode.persistence.H2BillCodeFunctions.getFlxDjh";
CREATE ALIAS IF NOT EXISTS GETDJH FOR "com.zaldavan.sword.billcode.persistence.H2BillCodeFunctions.getDjh";
-- Sample rules: SAMPLE_LX strictly sequential (LX + date + 6-digit number), SAMPLE_FLX cached blocks of 20 (FLX + 8 digits).
MERGE INTO SWORD_BILLRULE (DJBS, YDM, SFLX, SFGSXH, XHCD, MBC, RQGS, CCB, CACHE) KEY (DJBS)
	VALUES ('SAMPLE_LX', 'ORG01', '1', '1', 6, 'LX$riqi$$xh$', 'yyyyMMdd', 'SWORD_BILLRECORD', 1);
MERGE INTO SWORD_BILLRULE (DJBS, YDM, SFLX, SFGSXH, XHCD, MBC, RQGS, CCB, CACHE) KEY (DJBS)
	VALUES ('SAMPLE_FLX', 'ORG01', '0', '1', 8, 'FLX$xh$', NULL, 'SWORD_BILLRECORD', 20);
