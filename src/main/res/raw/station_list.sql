-- Station table: Seoul (region 0) and Gyeonggi (region 1) stops around Seoul City Hall.
-- The stand-in server (stubs/standin) reads the same rows.
CREATE TABLE seoul_station (_id INTEGER PRIMARY KEY AUTOINCREMENT, stNm TEXT, posX REAL, posY REAL, arsId TEXT, gpsX REAL, gpsY REAL, stId TEXT, stationTp INTEGER);
CREATE TABLE kyungki_station (_id INTEGER PRIMARY KEY AUTOINCREMENT, STATION_ID TEXT, MOBILE_NO TEXT, STATION_NM TEXT, CENTER_YN TEXT, REGION_NAME TEXT, DISTRICT_CD TEXT, WGS_X REAL, WGS_Y REAL, MAP_X REAL, MAP_Y REAL, SI_FLAG TEXT, MOBILE_NO_SI TEXT);
INSERT INTO seoul_station (stNm, posX, posY, arsId, gpsX, gpsY, stId, stationTp) VALUES ('광화문', 197849.7, 452133.1, '01125', 126.9769, 37.5716, '100000125', 1);
INSERT INTO seoul_station (stNm, posX, posY, arsId, gpsX, gpsY, stId, stationTp) VALUES ('세종문화회관', 197796.7, 452288.3, '01127', 126.9763, 37.573, '100000127', 1);
INSERT INTO seoul_station (stNm, posX, posY, arsId, gpsX, gpsY, stId, stationTp) VALUES ('광화문우체국', 198035.4, 451911.3, '01142', 126.979, 37.5696, '100000142', 2);
INSERT INTO seoul_station (stNm, posX, posY, arsId, gpsX, gpsY, stId, stationTp) VALUES ('종로1가', 198380.1, 451977.8, '01157', 126.9829, 37.5702, '100000157', 2);
INSERT INTO seoul_station (stNm, posX, posY, arsId, gpsX, gpsY, stId, stationTp) VALUES ('시청앞.덕수궁', 197876.2, 451478.8, '02135', 126.9772, 37.5657, '101000135', 1);
INSERT INTO seoul_station (stNm, posX, posY, arsId, gpsX, gpsY, stId, stationTp) VALUES ('무교동', 198079.6, 451733.8, '02131', 126.9795, 37.568, '101000131', 2);
INSERT INTO seoul_station (stNm, posX, posY, arsId, gpsX, gpsY, stId, stationTp) VALUES ('을지로입구역', 198327.1, 451523.1, '02142', 126.9823, 37.5661, '101000142', 2);
INSERT INTO seoul_station (stNm, posX, posY, arsId, gpsX, gpsY, stId, stationTp) VALUES ('서울역사박물관', 197257.4, 451977.8, '01110', 126.9702, 37.5702, '100000110', 2);
INSERT INTO seoul_station (stNm, posX, posY, arsId, gpsX, gpsY, stId, stationTp) VALUES ('경복궁', 197858.6, 452609.9, '01120', 126.977, 37.5759, '100000120', 2);
INSERT INTO kyungki_station (STATION_ID, MOBILE_NO, STATION_NM, CENTER_YN, REGION_NAME, DISTRICT_CD, WGS_X, WGS_Y, MAP_X, MAP_Y, SI_FLAG, MOBILE_NO_SI) VALUES ('113000425', '01425', '서대문', 'N', '서울', '1', 126.9668, 37.5677, 196956.9, 451700.6, '1', '서울 종로구');
INSERT INTO kyungki_station (STATION_ID, MOBILE_NO, STATION_NM, CENTER_YN, REGION_NAME, DISTRICT_CD, WGS_X, WGS_Y, MAP_X, MAP_Y, SI_FLAG, MOBILE_NO_SI) VALUES ('113000421', '01421', '서울역사박물관.경희궁', 'N', '서울', '1', 126.9705, 37.5697, 197284.0, 451922.4, '1', '서울 종로구');
INSERT INTO kyungki_station (STATION_ID, MOBILE_NO, STATION_NM, CENTER_YN, REGION_NAME, DISTRICT_CD, WGS_X, WGS_Y, MAP_X, MAP_Y, SI_FLAG, MOBILE_NO_SI) VALUES ('113000424', '01424', '광화문.세종로', 'N', '서울', '1', 126.9765, 37.5712, 197814.4, 452088.7, '1', '서울 종로구');
INSERT INTO kyungki_station (STATION_ID, MOBILE_NO, STATION_NM, CENTER_YN, REGION_NAME, DISTRICT_CD, WGS_X, WGS_Y, MAP_X, MAP_Y, SI_FLAG, MOBILE_NO_SI) VALUES ('113000423', '01423', '시청.서울신문사', 'N', '서울', '1', 126.9775, 37.5672, 197902.8, 451645.1, '1', '서울 중구');
INSERT INTO kyungki_station (STATION_ID, MOBILE_NO, STATION_NM, CENTER_YN, REGION_NAME, DISTRICT_CD, WGS_X, WGS_Y, MAP_X, MAP_Y, SI_FLAG, MOBILE_NO_SI) VALUES ('113000422', '01422', '광화문.KT', 'N', '서울', '1', 126.9778, 37.5722, 197929.3, 452199.6, '1', '서울 종로구');
