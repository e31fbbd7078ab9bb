CREATE TABLE IF NOT EXISTS item (item_name VARCHAR(20) PRIMARY KEY, qty INT, price DECIMAL(10,2), made_on DATE);
MERGE INTO item KEY (item_name) VALUES ('pen', 2, 1.50, DATE '2026-01-31'), ('ink', 5, 3.00, DATE '2026-02-01'), ('cap', 1, NULL, NULL);
