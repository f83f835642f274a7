-- Multi-level cache (013_multiLevelCache) on MariaDB (data source "sword"): the cache table registry
-- t_xt_hcbxx and sample tables. SwordCacheDataManager loads each row of t_xt_hcbxx with xy_bj='Y' for
-- the cache manager of cache.xml named by cache_name: data_query_sql is run and its rows are keyed by
-- index_columns (query_from_db='Y': read from the database on each lookup instead); default_value_column
-- is the column SwordCacheUtils.getDefaultValueFromKV returns. A table of the TimesTen manager is only
-- registered: SQL on it runs on the TimesTen manager's data source (timesten-h2.sql).
-- Load it once before starting the kernel server: mariadb -h 127.0.0.1 -u root test < sword-cache.sql
CREATE TABLE IF NOT EXISTS t_xt_hcbxx (
	table_name VARCHAR(60) NOT NULL PRIMARY KEY,
	cache_name VARCHAR(60) NOT NULL,
	data_query_sql VARCHAR(2000) NOT NULL,
	index_columns VARCHAR(200) NOT NULL,
	group_index_columns VARCHAR(200),
	default_value_column VARCHAR(60) NOT NULL,
	version VARCHAR(30) NOT NULL,
	row_count INT NOT NULL,
	generate_json CHAR(1) NOT NULL,
	query_from_db CHAR(1) NOT NULL,
	xy_bj CHAR(1) NOT NULL
);
-- system parameters, by parameter code and tax-office code (read by 007_extensions)
CREATE TABLE IF NOT EXISTS CS_GY_XTCS (
	CSBM VARCHAR(17) NOT NULL,
	SWJG_DM VARCHAR(11) NOT NULL,
	CSZ VARCHAR(200),
	CSMC VARCHAR(100),
	PRIMARY KEY (CSBM, SWJG_DM)
);
-- tax-office levels, read from the database on each lookup (query_from_db='Y')
CREATE TABLE IF NOT EXISTS DM_GY_SWJGJB (
	SWJGJB_DM VARCHAR(2) NOT NULL PRIMARY KEY,
	SWJGJBMC VARCHAR(60)
);
INSERT IGNORE INTO t_xt_hcbxx VALUES ('CS_GY_XTCS', 'LocalCache', 'select CSBM, SWJG_DM, CSZ, CSMC from CS_GY_XTCS', 'CSBM,SWJG_DM', NULL, 'CSZ', '1', 10, 'Y', 'N', 'Y');
INSERT IGNORE INTO t_xt_hcbxx VALUES ('DM_GY_SWJGJB', 'LocalCache', 'select SWJGJB_DM, SWJGJBMC from DM_GY_SWJGJB', 'SWJGJB_DM', NULL, 'SWJGJBMC', '1', 10, 'N', 'Y', 'Y');
INSERT IGNORE INTO t_xt_hcbxx VALUES ('DM_GY_SWJG', 'TimesTen', 'select SWJG_DM, SWJGMC from DM_GY_SWJG', 'SWJG_DM', NULL, 'SWJGMC', '1', 10, 'N', 'Y', 'Y');
INSERT IGNORE INTO CS_GY_XTCS VALUES ('A0000001000000002', '00000000000', '11100000000', '总局税务机关代码');
INSERT IGNORE INTO DM_GY_SWJGJB VALUES ('1', '总局');
INSERT IGNORE INTO DM_GY_SWJGJB VALUES ('2', '省局');
