delete from UNITTEST_DEMO;
insert into UNITTEST_DEMO (DEMO_ID, DEMO_NAME) values ('1', 'Zhang San');
