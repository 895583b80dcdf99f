INSERT INTO Cities (CityID, CityName, RegionID, CityLng, CityLat, CityNameEn) VALUES (1,'الرياض',11,'46.6753','24.7136','Riyadh');
INSERT INTO Cities (CityID, CityName, RegionID, CityLng, CityLat, CityNameEn) VALUES (2,'جدة',2,'39.1925','21.4858','Jeddah');
INSERT INTO Cities (CityID, CityName, RegionID, CityLng, CityLat, CityNameEn) VALUES (3,'الدمام',12,'50.1033','26.4207','Dammam');