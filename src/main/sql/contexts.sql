-- Sample context databases (experiments) of KIPM, listed in fipm.game_databases.
-- Load with:  mysql -h127.0.0.1 -uroot < src/main/sql/contexts.sql
-- A re-run drops and recreates them.  The data is synthetic.
--
-- Result columns are matched by name against the input signatures of the
-- KIPM features, so the tables use those names (EPISODE_NR, time, becx ..
-- firz, lefthand, door_time, robX, objID, ...).  Coordinates are metres in
-- the kitchen frame that HumanTrajSegmenter uses (handle of drawer
-- cupboard4 at (0.605, 2.56374, 0.685)), times are seconds; robTime and
-- objTime are milliseconds (TrajectorySegm reads them as long).

-- ---------------------------------------------------------------------
-- stt-def-cutlery: set-the-table episodes 0..6 (80 frames at 10 Hz each).
-- The subject walks 1 m along y (0..2 s), stands at the drawer, reaches
-- its handle with the right hand, opens it, takes something, closes it
-- (2..6 s) and walks on (6..8 s).  CRFmultiple trains on episodes 0-4 and
-- tests on 6, HMMmultiple tests on 5.
-- ---------------------------------------------------------------------
DROP DATABASE IF EXISTS `stt-def-cutlery`;
CREATE DATABASE `stt-def-cutlery` DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
USE `stt-def-cutlery`;

-- one row per frame: 28 joints x (x, y, z), names as in DiscretizeJointAngles.jointnames
CREATE TABLE poses (
  EPISODE_NR INT NOT NULL, OCCURRENCE_NR INT NOT NULL, INSTANCE_NR INT NOT NULL, time DOUBLE NOT NULL,
  becx DOUBLE NOT NULL, becy DOUBLE NOT NULL, becz DOUBLE NOT NULL, ulwx DOUBLE NOT NULL, ulwy DOUBLE NOT NULL, ulwz DOUBLE NOT NULL,
  olwx DOUBLE NOT NULL, olwy DOUBLE NOT NULL, olwz DOUBLE NOT NULL, ubwx DOUBLE NOT NULL, ubwy DOUBLE NOT NULL, ubwz DOUBLE NOT NULL,
  obwx DOUBLE NOT NULL, obwy DOUBLE NOT NULL, obwz DOUBLE NOT NULL, uhwx DOUBLE NOT NULL, uhwy DOUBLE NOT NULL, uhwz DOUBLE NOT NULL,
  brkx DOUBLE NOT NULL, brky DOUBLE NOT NULL, brkz DOUBLE NOT NULL, ohwx DOUBLE NOT NULL, ohwy DOUBLE NOT NULL, ohwz DOUBLE NOT NULL,
  kox DOUBLE NOT NULL, koy DOUBLE NOT NULL, koz DOUBLE NOT NULL, sehx DOUBLE NOT NULL, sehy DOUBLE NOT NULL, sehz DOUBLE NOT NULL,
  oslx DOUBLE NOT NULL, osly DOUBLE NOT NULL, oslz DOUBLE NOT NULL, uslx DOUBLE NOT NULL, usly DOUBLE NOT NULL, uslz DOUBLE NOT NULL,
  fulx DOUBLE NOT NULL, fuly DOUBLE NOT NULL, fulz DOUBLE NOT NULL, fblx DOUBLE NOT NULL, fbly DOUBLE NOT NULL, fblz DOUBLE NOT NULL,
  osrx DOUBLE NOT NULL, osry DOUBLE NOT NULL, osrz DOUBLE NOT NULL, usrx DOUBLE NOT NULL, usry DOUBLE NOT NULL, usrz DOUBLE NOT NULL,
  furx DOUBLE NOT NULL, fury DOUBLE NOT NULL, furz DOUBLE NOT NULL, fbrx DOUBLE NOT NULL, fbry DOUBLE NOT NULL, fbrz DOUBLE NOT NULL,
  sblx DOUBLE NOT NULL, sbly DOUBLE NOT NULL, sblz DOUBLE NOT NULL, oalx DOUBLE NOT NULL, oaly DOUBLE NOT NULL, oalz DOUBLE NOT NULL,
  ualx DOUBLE NOT NULL, ualy DOUBLE NOT NULL, ualz DOUBLE NOT NULL, halx DOUBLE NOT NULL, haly DOUBLE NOT NULL, halz DOUBLE NOT NULL,
  filx DOUBLE NOT NULL, fily DOUBLE NOT NULL, filz DOUBLE NOT NULL, sbrx DOUBLE NOT NULL, sbry DOUBLE NOT NULL, sbrz DOUBLE NOT NULL,
  oarx DOUBLE NOT NULL, oary DOUBLE NOT NULL, oarz DOUBLE NOT NULL, uarx DOUBLE NOT NULL, uary DOUBLE NOT NULL, uarz DOUBLE NOT NULL,
  harx DOUBLE NOT NULL, hary DOUBLE NOT NULL, harz DOUBLE NOT NULL, firx DOUBLE NOT NULL, firy DOUBLE NOT NULL, firz DOUBLE NOT NULL,
  PRIMARY KEY (EPISODE_NR, OCCURRENCE_NR, INSTANCE_NR)
);

-- activity labels of the body parts per frame (the class labels that LDCRFfeatureOutput knows)
CREATE TABLE labels (
  EPISODE_NR INT NOT NULL, OCCURRENCE_NR INT NOT NULL, INSTANCE_NR INT NOT NULL,
  lefthand VARCHAR(32) NOT NULL, righthand VARCHAR(32) NOT NULL, trunk VARCHAR(32) NOT NULL,
  PRIMARY KEY (EPISODE_NR, OCCURRENCE_NR, INSTANCE_NR)
);

-- position of the B21 robot per frame (HumanTrajSegmenter clusters it into places)
CREATE TABLE b21_positions (
  EPISODE_NR INT NOT NULL, OCCURRENCE_NR INT NOT NULL, INSTANCE_NR INT NOT NULL,
  b21_x DOUBLE NOT NULL, b21_y DOUBLE NOT NULL,
  PRIMARY KEY (EPISODE_NR, OCCURRENCE_NR, INSTANCE_NR)
);

-- door sensor events: door_type 1 = opened, -1 = closed
CREATE TABLE doors (
  EPISODE_NR INT NOT NULL, OCCURRENCE_NR INT NOT NULL,
  door_time DOUBLE NOT NULL, door_name VARCHAR(32) NOT NULL, door_type INT NOT NULL,
  PRIMARY KEY (EPISODE_NR, OCCURRENCE_NR, door_time, door_name)
);

-- object events: entity_goal PICK / PUT of an object
CREATE TABLE manipulation (
  EPISODE_NR INT NOT NULL, OCCURRENCE_NR INT NOT NULL,
  entity_time DOUBLE NOT NULL, entity_goal VARCHAR(16) NOT NULL, entity_type VARCHAR(32) NOT NULL,
  PRIMARY KEY (EPISODE_NR, OCCURRENCE_NR, entity_time)
);

-- px, py: pelvis position; w: small noise; s: step swing while walking;
-- r: 0..1 how far the right arm reaches to the handle; dx, dy, dz: from the
-- resting fingertip to the handle
INSERT INTO poses
WITH RECURSIVE f (e, n) AS (
  SELECT 0, 0
  UNION ALL
  SELECT IF(n = 79, e + 1, e), IF(n = 79, 0, n + 1) FROM f WHERE e < 6 OR n < 79
), a AS (
  SELECT e, n, n / 10 AS t,
    1.0 + 0.004 * SIN(1.3 * n + e) AS px,
    1.56 + 0.02 * e + 0.5 * LEAST(n / 10, 2) + 0.5 * GREATEST(n / 10 - 6, 0) AS py,
    0.003 * SIN(0.7 * n + 2 * e) AS w,
    IF(n < 20 OR n >= 60, 0.15 * SIN(PI() * n / 5), 0) AS s,
    LEAST(GREATEST(n / 10 - 2, 0), 1) - LEAST(GREATEST(n / 10 - 5, 0), 1) AS r
  FROM f
), b AS (
  SELECT a.*, 0.605 - (px - 0.10) AS dx, 2.56374 - (py - 0.25) AS dy, 0.685 - 0.85 AS dz FROM a
)
SELECT e, 1, n, t,
  ROUND(px, 3), ROUND(py, 3), ROUND(1.00 + w, 3),  -- bec
  ROUND(px, 3), ROUND(py, 3), ROUND(1.05 + w, 3),  -- ulw
  ROUND(px, 3), ROUND(py, 3), ROUND(1.12 + w, 3),  -- olw
  ROUND(px, 3), ROUND(py, 3), ROUND(1.20 + w, 3),  -- ubw
  ROUND(px, 3), ROUND(py, 3), ROUND(1.30 + w, 3),  -- obw
  ROUND(px, 3), ROUND(py, 3), ROUND(1.45 + w, 3),  -- uhw
  ROUND(px - 0.05, 3), ROUND(py, 3), ROUND(1.35 + w, 3),  -- brk
  ROUND(px, 3), ROUND(py, 3), ROUND(1.52 + w, 3),  -- ohw
  ROUND(px - 0.02, 3), ROUND(py, 3), ROUND(1.62 + w, 3),  -- ko
  ROUND(px - 0.02, 3), ROUND(py, 3), ROUND(1.72 + w, 3),  -- seh
  ROUND(px, 3), ROUND(py + 0.10, 3), ROUND(0.95 + w, 3),  -- osl
  ROUND(px, 3), ROUND(py + 0.10, 3), ROUND(0.52 + w, 3),  -- usl
  ROUND(px + s, 3), ROUND(py + 0.10, 3), ROUND(0.10 + w, 3),  -- ful
  ROUND(px - 0.12 + s, 3), ROUND(py + 0.10, 3), ROUND(0.03 + w, 3),  -- fbl
  ROUND(px, 3), ROUND(py - 0.10, 3), ROUND(0.95 + w, 3),  -- osr
  ROUND(px, 3), ROUND(py - 0.10, 3), ROUND(0.52 + w, 3),  -- usr
  ROUND(px - s, 3), ROUND(py - 0.10, 3), ROUND(0.10 + w, 3),  -- fur
  ROUND(px - 0.12 - s, 3), ROUND(py - 0.10, 3), ROUND(0.03 + w, 3),  -- fbr
  ROUND(px, 3), ROUND(py + 0.15, 3), ROUND(1.45 + w, 3),  -- sbl
  ROUND(px, 3), ROUND(py + 0.20, 3), ROUND(1.40 + w, 3),  -- oal
  ROUND(px - 0.02, 3), ROUND(py + 0.22, 3), ROUND(1.12 + w, 3),  -- ual
  ROUND(px - 0.05, 3), ROUND(py + 0.22, 3), ROUND(0.88 + w, 3),  -- hal
  ROUND(px - 0.07, 3), ROUND(py + 0.22, 3), ROUND(0.80 + w, 3),  -- fil
  ROUND(px + 0.1 * r * dx, 3), ROUND(py - 0.15 + 0.1 * r * dy, 3), ROUND(1.45 + w + 0.1 * r * dz, 3),  -- sbr
  ROUND(px + 0.3 * r * dx, 3), ROUND(py - 0.20 + 0.3 * r * dy, 3), ROUND(1.40 + w + 0.3 * r * dz, 3),  -- oar
  ROUND(px - 0.02 + 0.6 * r * dx, 3), ROUND(py - 0.22 + 0.6 * r * dy, 3), ROUND(1.12 + w + 0.6 * r * dz, 3),  -- uar
  ROUND(px - 0.05 + 0.9 * r * dx, 3), ROUND(py - 0.22 + 0.9 * r * dy, 3), ROUND(0.88 + w + 0.9 * r * dz, 3),  -- har
  ROUND(px - 0.10 + r * dx, 3), ROUND(py - 0.25 + r * dy, 3), ROUND(0.85 + w + r * dz, 3)  -- fir
FROM b;

INSERT INTO labels
SELECT EPISODE_NR, OCCURRENCE_NR, INSTANCE_NR, 'idle_carry',
  CASE WHEN time < 2 THEN 'idle_carry' WHEN time < 3 THEN 'reach' WHEN time < 3.5 THEN 'open_drawer'
       WHEN time < 4.5 THEN 'take' WHEN time < 5 THEN 'close_drawer' WHEN time < 6 THEN 'release'
       ELSE 'idle_carry' END,
  IF(time < 2 OR time >= 6, 'moving', 'standing')
FROM poses;

INSERT INTO b21_positions
SELECT EPISODE_NR, OCCURRENCE_NR, INSTANCE_NR,
  ROUND(becx + 0.01 * COS(INSTANCE_NR), 3), ROUND(becy + 0.01 * SIN(INSTANCE_NR), 3)
FROM poses;

INSERT INTO doors
SELECT e.EPISODE_NR, 1, d.t, 'door4', d.type
FROM (SELECT DISTINCT EPISODE_NR FROM poses) e, (SELECT 3.0 AS t, 1 AS type UNION ALL SELECT 5.0, -1) d;

INSERT INTO manipulation
SELECT e.EPISODE_NR, 1, m.t, m.goal, ELT(e.EPISODE_NR % 5 + 1, 'PlaceMat', 'Napkin', 'Cup', 'DinnerPlate', 'Saucer')
FROM (SELECT DISTINCT EPISODE_NR FROM poses) e, (SELECT 4.0 AS t, 'PICK' AS goal UNION ALL SELECT 7.5, 'PUT') m;

-- ---------------------------------------------------------------------
-- Four more set-the-table experiments of the same shape, each with two
-- episodes of stt-def-cutlery renumbered to 0 and 1.
-- ---------------------------------------------------------------------
DELIMITER //
CREATE PROCEDURE copy_kitchen(dst VARCHAR(64), first_episode INT)
BEGIN
  DECLARE i INT DEFAULT 1;
  EXECUTE IMMEDIATE CONCAT('DROP DATABASE IF EXISTS `', dst, '`');
  EXECUTE IMMEDIATE CONCAT('CREATE DATABASE `', dst, '` DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci');
  WHILE i <= 5 DO
    SET @t = ELT(i, 'poses', 'labels', 'b21_positions', 'doors', 'manipulation');
    EXECUTE IMMEDIATE CONCAT('CREATE TABLE `', dst, '`.', @t, ' LIKE `stt-def-cutlery`.', @t);
    EXECUTE IMMEDIATE CONCAT('INSERT INTO `', dst, '`.', @t, ' SELECT * FROM `stt-def-cutlery`.', @t,
      ' WHERE EPISODE_NR IN (', first_episode, ', ', first_episode + 1, ')');
    EXECUTE IMMEDIATE CONCAT('UPDATE `', dst, '`.', @t, ' SET EPISODE_NR = EPISODE_NR - ', first_episode,
      ' ORDER BY EPISODE_NR');
    SET i = i + 1;
  END WHILE;
END//
DELIMITER ;
CALL copy_kitchen('stt-def-bowls', 1);
CALL copy_kitchen('stt-def-bread', 3);
CALL copy_kitchen('stt-def-cloth', 5);
CALL copy_kitchen('stt-def-cups', 0);
DROP PROCEDURE copy_kitchen;

-- ---------------------------------------------------------------------
-- robot-set-table: the B21 robot sets the table in episodes 0 and 1.  Each
-- episode has six object events (pick up / put down of three objects), one
-- every 10 s; the robot drives 6 s to the place of the next event and waits
-- there.  Samples every 500 ms; the clock runs on over both episodes.
-- ---------------------------------------------------------------------
DROP DATABASE IF EXISTS `robot-set-table`;
CREATE DATABASE `robot-set-table` DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
USE `robot-set-table`;

CREATE TABLE robot_trajectory (
  robEpisode INT NOT NULL, robTime BIGINT NOT NULL,
  robX DOUBLE NOT NULL, robY DOUBLE NOT NULL, robAZ DOUBLE NOT NULL, robPlan INT NOT NULL,
  PRIMARY KEY (robTime)
);

CREATE TABLE object_events (
  robEpisode INT NOT NULL, objTime BIGINT NOT NULL, objID INT NOT NULL, objAction VARCHAR(16) NOT NULL,
  objLeftArm INT NOT NULL, objRightArm INT NOT NULL,
  PRIMARY KEY (objTime)
);

-- places: start (2.0, 0.5), then cupboard (1.0, 2.56), table (3.0, 1.2), counter (1.0, 1.56),
-- table, cupboard, table; segment k leads from place k-1 to place k
INSERT INTO robot_trajectory
WITH RECURSIVE s (e, ms) AS (
  SELECT 0, 0
  UNION ALL
  SELECT IF(ms = 65000, e + 1, e), IF(ms = 65000, 0, ms + 500) FROM s WHERE e < 1 OR ms < 65000
), k AS (
  SELECT e, ms, LEAST(FLOOR(ms / 10000), 5) AS k FROM s
), p AS (
  SELECT e, ms, LEAST((ms - k * 10000) / 6000, 1) AS f,
    ELT(k + 1, 2.0, 1.0, 3.0, 1.0, 3.0, 1.0) AS x0, ELT(k + 1, 0.5, 2.56, 1.2, 1.56, 1.2, 2.56) AS y0,
    ELT(k + 1, 1.0, 3.0, 1.0, 3.0, 1.0, 3.0) AS x1, ELT(k + 1, 2.56, 1.2, 1.56, 1.2, 2.56, 1.2) AS y1
  FROM k
)
SELECT e, e * 70000 + ms,
  ROUND(x0 + f * (x1 - x0) + 0.02 * SIN(ms / 500 + e), 3),
  ROUND(y0 + f * (y1 - y0) + 0.02 * COS(ms / 700 + e), 3),
  ROUND(ATAN2(y1 - y0, x1 - x0), 3), e
FROM p;

INSERT INTO object_events
WITH RECURSIVE ev (e, k) AS (
  SELECT 0, 0
  UNION ALL
  SELECT IF(k = 5, e + 1, e), IF(k = 5, 0, k + 1) FROM ev WHERE e < 1 OR k < 5
)
SELECT e, e * 70000 + k * 10000 + 8000, 100 + 10 * e + FLOOR(k / 2) + 1, IF(k % 2 = 0, 'PICKUP', 'PUTDOWN'),
  IF(FLOOR(k / 2) = 1, 1, 0), IF(FLOOR(k / 2) = 1, 0, 1)
FROM ev;

-- ---------------------------------------------------------------------
-- cmu-brownies: annotated actions of two subjects making brownies (after
-- the CMU kitchen data set), read by BLNfeatureOutputCMU.
-- ---------------------------------------------------------------------
DROP DATABASE IF EXISTS `cmu-brownies`;
CREATE DATABASE `cmu-brownies` DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
USE `cmu-brownies`;

CREATE TABLE actions (
  EPISODE_NR INT NOT NULL, INSTANCE_NR INT NOT NULL,
  Action VARCHAR(32) NOT NULL, objectActedOn VARCHAR(32) NOT NULL,
  fromLocation VARCHAR(32) NOT NULL, toLocation VARCHAR(32) NOT NULL, primaryObjectMoving VARCHAR(8) NOT NULL,
  PRIMARY KEY (EPISODE_NR, INSTANCE_NR)
);

INSERT INTO actions
WITH steps (k, act, obj, src, dst, moving) AS (
  VALUES (0, 'opening', 'Cupboard', '', '', 'false'),
         (1, 'takingSomething', 'Bowl', 'Cupboard', 'Counter', 'true'),
         (2, 'closing', 'Cupboard', '', '', 'false'),
         (3, 'takingSomething', 'BrownieBox', 'Cupboard', 'Counter', 'true'),
         (4, 'pouring', 'BrownieMix', 'BrownieBox', 'Bowl', 'true'),
         (5, 'stirring', 'Bowl', '', '', 'false'),
         (6, 'puttingSomewhere', 'Bowl', 'Counter', 'Oven', 'true'),
         (7, 'closing', 'Oven', '', '', 'false')
)
SELECT e.nr, steps.k * 150 + e.nr * 20, act, obj, src, dst, moving
FROM steps, (SELECT 0 AS nr UNION ALL SELECT 1) e;
