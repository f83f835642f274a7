delete from UNITTEST_DEMO;
