-- Tables of the TimesTen cache manager (013_multiLevelCache), on H2 in Oracle mode standing in for
-- Oracle TimesTen; run by the "timesten" data source URL: INIT=RUNSCRIPT FROM 'classpath:timesten-h2.sql'
CREATE TABLE IF NOT EXISTS DM_GY_SWJG (
	SWJG_DM VARCHAR2(11) NOT NULL PRIMARY KEY,
	SWJGMC VARCHAR2(100)
);
MERGE INTO DM_GY_SWJG KEY (SWJG_DM) VALUES ('11100000000', '国家税务总局');
