UPDATE addon_0 SET coin = 500 WHERE addon_type = 0;
UPDATE addon_1 SET coin = 300 WHERE addon_type = 0;
UPDATE addon_2 SET coin = 100 WHERE addon_type = 0;
