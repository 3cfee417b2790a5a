-- Primary database `fipm` and cache database `fipm_cache` of FIPM/KIPM:
-- the schema the code reads and writes, and the seed rows.
-- Load with:  mysql -h127.0.0.1 -uroot < src/main/sql/fipm.sql
-- A re-run drops and recreates both databases.
--
-- Tables filled by INSERT ... VALUES without a column list must keep exactly
-- these columns in this order: query_columns, feature_classes,
-- feature_columns, graph_features, graph_visualisations, saved_analysis,
-- visualisation_semantics.  saved_visualisations is read with SELECT * by
-- position.  The server must run without ANSI_QUOTES, NO_BACKSLASH_ESCAPES
-- and ONLY_FULL_GROUP_BY (MariaDB's default sql_mode is fine).

DROP DATABASE IF EXISTS fipm;
CREATE DATABASE fipm DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
-- result tables saved by the program (setting primary_cache); starts empty
DROP DATABASE IF EXISTS fipm_cache;
CREATE DATABASE fipm_cache DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
USE fipm;

-- experiments (contexts): DBKipmEpisodeDataIO, games_db_input.  Every db is
-- opened on `host` with the primary port, user and password.
CREATE TABLE game_databases (
  name VARCHAR(100) NOT NULL PRIMARY KEY,
  date VARCHAR(32) NULL,
  starttime VARCHAR(32) NULL,
  endtime VARCHAR(32) NULL,
  host VARCHAR(255) NOT NULL,
  db VARCHAR(64) NOT NULL,
  environment VARCHAR(255) NULL,
  task VARCHAR(255) NULL,
  xDim FLOAT NULL,
  yDim FLOAT NULL,
  background VARCHAR(255) NULL,
  plFile VARCHAR(255) NULL,
  KEY (db, host)
);

-- saved queries: DBQueryIO, SWIPrologEditor, OWQLEditor.  type: s SQL,
-- q SWI-Prolog, j Jython, o OWQL, g graph; Prolog and OWQL statements are
-- premise NUL query.
CREATE TABLE savedqueries (
  name VARCHAR(255) NOT NULL PRIMARY KEY,
  statements MEDIUMTEXT NOT NULL,
  description TEXT NULL,
  type CHAR(1) NOT NULL
);

-- result columns of the saved queries (query, typed column name, SQL type, OWL type)
CREATE TABLE query_columns (
  query VARCHAR(255) NOT NULL,
  col VARCHAR(255) NOT NULL,
  type VARCHAR(64) NULL,
  owltype VARCHAR(255) NULL,
  KEY (query)
);

CREATE TABLE query_categories (
  name VARCHAR(255) NOT NULL,
  category VARCHAR(100) NOT NULL,
  PRIMARY KEY (name, category)
);

-- stored visualisations: StoredVisualisation, SingleVisualisation, VisDialog
CREATE TABLE saved_visualisations (
  name VARCHAR(255) NOT NULL PRIMARY KEY,
  query VARCHAR(255) NOT NULL,
  vis_module VARCHAR(255) NOT NULL
);

CREATE TABLE visualisation_query (
  vis VARCHAR(255) NOT NULL,
  query_col VARCHAR(255) NOT NULL,
  vis_col VARCHAR(255) NOT NULL,
  KEY (vis)
);

CREATE TABLE visualisation_semantics (
  vis VARCHAR(255) NOT NULL,
  query_col VARCHAR(255) NOT NULL,
  KEY (vis)
);

CREATE TABLE multi_visualisations (
  name VARCHAR(255) NOT NULL,
  layer INT NOT NULL,
  vis VARCHAR(255) NOT NULL,
  PRIMARY KEY (name, layer)
);

CREATE TABLE multi_vis_variables (
  vis VARCHAR(255) NOT NULL,
  variable VARCHAR(255) NOT NULL,
  mapping VARCHAR(255) NOT NULL,
  KEY (vis)
);

-- visualisation module name -> class with a public no-argument constructor
CREATE TABLE visualisation_modules (
  name VARCHAR(255) NOT NULL PRIMARY KEY,
  class VARCHAR(255) NOT NULL
);

-- built-in features: DBFeatureIO instantiates Class; Name is the feature's name
CREATE TABLE feature_classes (
  Name VARCHAR(255) NOT NULL PRIMARY KEY,
  Class VARCHAR(255) NOT NULL,
  Description TEXT NULL
);

-- GXL documents written by FeatureGraph
CREATE TABLE graph_features (
  Name VARCHAR(255) NOT NULL PRIMARY KEY,
  Graph LONGTEXT NOT NULL
);

CREATE TABLE graph_visualisations (
  name VARCHAR(255) NOT NULL PRIMARY KEY,
  graph LONGTEXT NOT NULL
);

CREATE TABLE saved_analysis (
  name VARCHAR(255) NOT NULL PRIMARY KEY,
  graph LONGTEXT NOT NULL
);

-- SQL (s) and Jython (j) features and their signatures
CREATE TABLE saved_features (
  name VARCHAR(255) NOT NULL PRIMARY KEY,
  statements MEDIUMTEXT NOT NULL,
  description TEXT NULL,
  type CHAR(1) NOT NULL
);

CREATE TABLE feature_columns (
  feature VARCHAR(255) NOT NULL,
  col VARCHAR(255) NOT NULL,
  type VARCHAR(64) NULL,
  owltype VARCHAR(255) NULL,
  input TINYINT NOT NULL,
  necessary TINYINT NOT NULL,
  KEY (feature, input)
);

-- extended types of context-db columns (SQLResult renames a listed column to
-- <type>_<column>); left empty so result columns keep the names the features match
CREATE TABLE game_table_column_types (
  tablename VARCHAR(64) NOT NULL,
  columnname VARCHAR(64) NOT NULL,
  type VARCHAR(16) NOT NULL,
  PRIMARY KEY (tablename, columnname)
);

-- soccer player data (PlayerData)
CREATE TABLE players (
  id INT NOT NULL PRIMARY KEY,
  firstname VARCHAR(100) NULL,
  lastname VARCHAR(100) NULL,
  position VARCHAR(50) NULL,
  born VARCHAR(32) NULL,
  height INT NULL,
  weight INT NULL,
  imageUrl VARCHAR(255) NULL
);

CREATE TABLE teams_players (
  playerid INT NOT NULL,
  team VARCHAR(100) NOT NULL,
  number INT NOT NULL,
  PRIMARY KEY (team, number)
);

-- =====================================================================
-- Seed rows
-- =====================================================================

-- the sample context databases of contexts.sql; FIPM.initGUI selects the
-- seventh by name (stt-def-cutlery)
INSERT INTO game_databases (name, date, host, db, environment, task, xDim, yDim, plFile) VALUES
  ('cmu-brownies',    '2008-11-06', '127.0.0.1', 'cmu-brownies',    'CMU kitchen', 'make brownies', 4.0, 6.0, 'src/main/resources/prolog/kitchen.pl'),
  ('robot-set-table', '2008-11-06', '127.0.0.1', 'robot-set-table', 'TUM kitchen', 'B21 sets the table', 4.0, 6.0, 'src/main/resources/prolog/kitchen.pl'),
  ('stt-def-bowls',   '2008-11-06', '127.0.0.1', 'stt-def-bowls',   'TUM kitchen', 'set the table', 4.0, 6.0, 'src/main/resources/prolog/kitchen.pl'),
  ('stt-def-bread',   '2008-11-06', '127.0.0.1', 'stt-def-bread',   'TUM kitchen', 'set the table', 4.0, 6.0, 'src/main/resources/prolog/kitchen.pl'),
  ('stt-def-cloth',   '2008-11-06', '127.0.0.1', 'stt-def-cloth',   'TUM kitchen', 'set the table', 4.0, 6.0, 'src/main/resources/prolog/kitchen.pl'),
  ('stt-def-cups',    '2008-11-06', '127.0.0.1', 'stt-def-cups',    'TUM kitchen', 'set the table', 4.0, 6.0, 'src/main/resources/prolog/kitchen.pl'),
  ('stt-def-cutlery', '2008-11-06', '127.0.0.1', 'stt-def-cutlery', 'TUM kitchen', 'set the table', 4.0, 6.0, 'src/main/resources/prolog/kitchen.pl');

INSERT INTO visualisation_modules VALUES ('StepChart', 'fipm.gui.game.view.StepChartVisualisation');
INSERT INTO saved_visualisations VALUES ('robot x over time', 'robot trajectory', 'StepChart');
INSERT INTO visualisation_query (vis, query_col, vis_col) VALUES
  ('robot x over time', 'robTime', 'X'), ('robot x over time', 'robX', 'Y'), ('robot x over time', 'robEpisode', 'GroupName');

INSERT INTO feature_classes VALUES
  ('BLNfeatureOutput', 'de.tum.in.fipm.kipm.queryfeatures.BLNfeatureOutput', 'Writes frames and segments as BLN databases to data/<experiment>/'),
  ('BLNfeatureOutputCMU', 'de.tum.in.fipm.kipm.queryfeatures.BLNfeatureOutputCMU', 'Writes CMU actions as a BLN database to data/<experiment>/'),
  ('CRF', 'de.tum.in.fipm.kipm.queryfeatures.CRF', 'Trains a CRF on class and opt01..opt10, saves classifiers/crf.model'),
  ('CRFmultiple', 'de.tum.in.fipm.kipm.queryfeatures.CRFmultiple', 'CRF on many features, trains on episodes 0-4, tests on 6'),
  ('CRFmultipleContinuous', 'de.tum.in.fipm.kipm.queryfeatures.CRFmultipleContinuous', 'CRF on numeric features'),
  ('ClassificationEvaluation', 'de.tum.in.fipm.kipm.queryfeatures.ClassificationEvaluation', 'Counts wrong lines and the label sequence distance of CLASS and CLASSIFIED'),
  ('ConfusionMatrix', 'de.tum.in.fipm.kipm.queryfeatures.ConfusionMatrix', 'Confusion matrix of class and classified'),
  ('DiscretizeJointAngles', 'de.tum.in.fipm.kipm.queryfeatures.DiscretizeJointAngles', 'Discretises the joint positions into 10 steps'),
  ('EventList', 'de.tum.in.fipm.kipm.queryfeatures.EventList', 'Merges pick-up and put-down events into one list'),
  ('ExtremeHandPoses', 'de.tum.in.fipm.kipm.queryfeatures.ExtremeHandPoses', 'Whether the hands extend or retract'),
  ('GeneralClassifier', 'de.tum.in.fipm.kipm.queryfeatures.GeneralClassifier', 'Trains a WEKA classifier, saves it under classifiers/'),
  ('Gradient', 'de.tum.in.fipm.kipm.queryfeatures.Gradient', 'Difference to the previous row'),
  ('HMMmultiple', 'de.tum.in.fipm.kipm.queryfeatures.HMMmultiple', 'HMM on many features, trains on episodes 0-4, tests on 5'),
  ('HumanTrajSegmenter', 'de.tum.in.fipm.kipm.queryfeatures.HumanTrajSegmenter', 'Velocities, places, hand contacts, doors and carried objects per frame'),
  ('LDCRFfeatureOutput', 'de.tum.in.fipm.kipm.queryfeatures.LDCRFfeatureOutput', 'Writes labels and features as CSV files to data/<experiment>/'),
  ('SavedCRF', 'de.tum.in.fipm.kipm.queryfeatures.SavedCRF', 'Applies classifiers/crf.model'),
  ('SavedClassifier', 'de.tum.in.fipm.kipm.queryfeatures.SavedClassifier', 'Applies a WEKA classifier saved under classifiers/'),
  ('SavedTrajectorySegm', 'de.tum.in.fipm.kipm.queryfeatures.SavedTrajectorySegm', 'Trajectory segments with classifiers/trajectoryClusterer'),
  ('ScaleFeature', 'de.tum.in.fipm.kipm.queryfeatures.ScaleFeature', 'OUT = IN * FACTOR'),
  ('SegmentClasses', 'de.tum.in.fipm.kipm.queryfeatures.SegmentClasses', 'Numbers the kinds of trajectory segments'),
  ('SegmentClassesGeneral', 'de.tum.in.fipm.kipm.queryfeatures.SegmentClassesGeneral', 'Numbers the kinds of trajectory segments, objects ignored'),
  ('ShiftFeature', 'de.tum.in.fipm.kipm.queryfeatures.ShiftFeature', 'OUT = IN + SHIFT'),
  ('SumFeature', 'de.tum.in.fipm.kipm.queryfeatures.SumFeature', 'OUT = A + B'),
  ('Thresholding', 'de.tum.in.fipm.kipm.queryfeatures.Thresholding', 'Whether IN is above THRESHOLD'),
  ('TrajectorySegm', 'de.tum.in.fipm.kipm.queryfeatures.TrajectorySegm', 'Segments the robot trajectory at object events, saves classifiers/trajectoryClusterer'),
  ('ValueRotation', 'fipm.data.queryfeatures.ValueRotation', 'One row per group with a column per identifier');

-- Saved queries.  Renamed columns are written as expressions (LOWER(x) AS
-- class, x + 0 AS instance): MySQL Connector/J 5.1 reports the original
-- column name for an alias of a plain column.  String literals inside the
-- statements use double quotes.  Joins use ON rather than USING so that
-- SQLParser (Mckoi) can read the table names; it cannot read the scalar
-- subqueries, window functions and the quoted `IN` of three queries, for
-- which SQLResult prints the parse error and falls back to its own search.
INSERT INTO savedqueries (name, statements, description, type) VALUES
  ('joint positions',
   'SELECT * FROM poses ORDER BY EPISODE_NR, OCCURRENCE_NR, INSTANCE_NR',
   'Frames with the 84 joint coordinates (kitchen experiments)', 's'),
  ('joint positions with labels',
   'SELECT p.*, l.lefthand, l.righthand, l.trunk, LOWER(l.righthand) AS class FROM poses p JOIN labels l ON l.EPISODE_NR = p.EPISODE_NR AND l.OCCURRENCE_NR = p.OCCURRENCE_NR AND l.INSTANCE_NR = p.INSTANCE_NR ORDER BY p.EPISODE_NR, p.OCCURRENCE_NR, p.INSTANCE_NR',
   'Frames with joint coordinates and activity labels; class is the right hand label (kitchen experiments)', 's'),
  ('hand positions with right hand labels and classifier settings',
   'SELECT p.EPISODE_NR, p.INSTANCE_NR, LOWER(l.righthand) AS class, p.firx, p.firy, p.firz, p.filx, p.fily, p.filz, "weka.classifiers.trees.J48" AS classifName, "-C 0.25 -M 2" AS classifParams, "classifiers/weka.classifiers.trees.J48" AS classifFile, "classifier" AS classifType FROM poses p JOIN labels l ON l.EPISODE_NR = p.EPISODE_NR AND l.OCCURRENCE_NR = p.OCCURRENCE_NR AND l.INSTANCE_NR = p.INSTANCE_NR ORDER BY p.EPISODE_NR, p.OCCURRENCE_NR, p.INSTANCE_NR',
   'Finger positions and right hand label per frame, with the WEKA classifier to train and the file it is saved to (kitchen experiments)', 's'),
  ('frames with robot position, labels, door and object events',
   'SELECT p.*, b.b21_x, b.b21_y, l.lefthand, l.righthand, l.trunk, (SELECT d.door_time FROM doors d WHERE d.EPISODE_NR = p.EPISODE_NR AND d.OCCURRENCE_NR = p.OCCURRENCE_NR ORDER BY ABS(d.door_time - p.time), d.door_time LIMIT 1) AS door_time, (SELECT d.door_name FROM doors d WHERE d.EPISODE_NR = p.EPISODE_NR AND d.OCCURRENCE_NR = p.OCCURRENCE_NR ORDER BY ABS(d.door_time - p.time), d.door_time LIMIT 1) AS door_name, (SELECT d.door_type FROM doors d WHERE d.EPISODE_NR = p.EPISODE_NR AND d.OCCURRENCE_NR = p.OCCURRENCE_NR ORDER BY ABS(d.door_time - p.time), d.door_time LIMIT 1) AS door_type, (SELECT m.entity_time FROM manipulation m WHERE m.EPISODE_NR = p.EPISODE_NR AND m.OCCURRENCE_NR = p.OCCURRENCE_NR ORDER BY ABS(m.entity_time - p.time), m.entity_time LIMIT 1) AS entity_time, (SELECT m.entity_goal FROM manipulation m WHERE m.EPISODE_NR = p.EPISODE_NR AND m.OCCURRENCE_NR = p.OCCURRENCE_NR ORDER BY ABS(m.entity_time - p.time), m.entity_time LIMIT 1) AS entity_goal, (SELECT m.entity_type FROM manipulation m WHERE m.EPISODE_NR = p.EPISODE_NR AND m.OCCURRENCE_NR = p.OCCURRENCE_NR ORDER BY ABS(m.entity_time - p.time), m.entity_time LIMIT 1) AS entity_type FROM poses p JOIN b21_positions b ON b.EPISODE_NR = p.EPISODE_NR AND b.OCCURRENCE_NR = p.OCCURRENCE_NR AND b.INSTANCE_NR = p.INSTANCE_NR JOIN labels l ON l.EPISODE_NR = p.EPISODE_NR AND l.OCCURRENCE_NR = p.OCCURRENCE_NR AND l.INSTANCE_NR = p.INSTANCE_NR ORDER BY p.EPISODE_NR, p.OCCURRENCE_NR, p.INSTANCE_NR',
   'Frames with joints, robot position and labels; each frame carries the door event and the object event nearest in time (kitchen experiments)', 's'),
  ('right hand labels with discretised hand positions',
   'SELECT LOWER(l.righthand) AS class, p.EPISODE_NR + 0 AS episode, p.EPISODE_NR + 0 AS instance, ROUND(p.firx, 1) AS opt01, ROUND(p.firy, 1) AS opt02, ROUND(p.firz, 1) AS opt03, ROUND(p.filz, 1) AS opt04, LOWER(l.trunk) AS opt05 FROM poses p JOIN labels l ON l.EPISODE_NR = p.EPISODE_NR AND l.OCCURRENCE_NR = p.OCCURRENCE_NR AND l.INSTANCE_NR = p.INSTANCE_NR ORDER BY p.EPISODE_NR, p.OCCURRENCE_NR, p.INSTANCE_NR',
   'Right hand label and hand positions rounded to 10 cm per frame; one sequence (instance) per episode (kitchen experiments)', 's'),
  ('right hand labels and rule-based guess',
   'SELECT p.EPISODE_NR, p.INSTANCE_NR, LOWER(l.righthand) AS class, IF(SQRT(POW(p.firx - 0.605, 2) + POW(p.firy - 2.56374, 2) + POW(p.firz - 0.685, 2)) < 0.01, "take", IF(l.trunk = "standing", "reach", "idle_carry")) AS classified FROM poses p JOIN labels l ON l.EPISODE_NR = p.EPISODE_NR AND l.OCCURRENCE_NR = p.OCCURRENCE_NR AND l.INSTANCE_NR = p.INSTANCE_NR ORDER BY p.EPISODE_NR, p.OCCURRENCE_NR, p.INSTANCE_NR',
   'Right hand label and a guess from the distance of the fingers to the drawer handle (kitchen experiments)', 's'),
  ('pelvis position with feature constants',
   'SELECT EPISODE_NR, INSTANCE_NR, time, becy + 0 AS `IN`, CAST(2.5 AS DOUBLE) AS THRESHOLD, CAST(100 AS DOUBLE) AS FACTOR, CAST(-1.5 AS DOUBLE) AS SHIFT, becx + 0 AS A, becy + 0 AS B FROM poses ORDER BY EPISODE_NR, OCCURRENCE_NR, INSTANCE_NR',
   'Pelvis y as IN, pelvis x and y as A and B, and constant columns THRESHOLD, FACTOR, SHIFT (kitchen experiments)', 's'),
  ('frame count per right hand label',
   'SELECT LOWER(righthand) AS Identifier, COUNT(*) AS Value FROM labels GROUP BY righthand ORDER BY righthand',
   'Number of frames of each right hand label (kitchen experiments)', 's'),
  ('frames of a right hand label per episode',
   'SELECT EPISODE_NR, COUNT(*) AS frames FROM labels WHERE righthand = "${LABEL}" GROUP BY EPISODE_NR ORDER BY EPISODE_NR',
   'Number of frames per episode with the right hand label given as parameter LABEL, e.g. take (kitchen experiments)', 's'),
  ('robot trajectory',
   'SELECT robEpisode, robTime, robX, robY, robAZ, robPlan FROM robot_trajectory ORDER BY robTime',
   'Position, heading and plan of the robot every 500 ms (robot-set-table)', 's'),
  ('robot object events',
   'SELECT robEpisode, objTime, objID, objAction, objLeftArm, objRightArm FROM object_events ORDER BY objTime',
   'Objects picked up and put down by the robot (robot-set-table)', 's'),
  ('robot pick-up and put-down pairs',
   'SELECT p.objTime + 0 AS PickupTime, p.objID + 0 AS PickupID, d.objTime + 0 AS PutdownTime, d.objID + 0 AS PutdownID, p.objLeftArm + 0 AS LeftArm, p.objRightArm + 0 AS RightArm FROM object_events p JOIN object_events d ON d.objID = p.objID AND d.objAction = "PUTDOWN" WHERE p.objAction = "PICKUP" ORDER BY p.objTime',
   'One row per object with the times of its pick-up and put-down and the arm used (robot-set-table)', 's'),
  ('robot segments between object events',
   'SELECT COALESCE(LAG(c.cell) OVER w, 21) AS startCluster, c.cell AS endCluster, COALESCE(LAG(c.objID) OVER w, 0) AS startObject, c.objID AS endObject, COALESCE(LAG(c.objAction) OVER w, "STARTUP") AS startAction, c.objAction AS endAction FROM (SELECT o.objTime, o.objID, o.objAction, CAST(ROUND(r.robX) * 10 + ROUND(r.robY) AS SIGNED) AS cell FROM object_events o JOIN robot_trajectory r ON r.robTime = o.objTime) c WINDOW w AS (ORDER BY c.objTime) ORDER BY c.objTime',
   'Trajectory segments from one object event to the next; the cluster is 10 x + y of the robot position rounded to metres (robot-set-table)', 's'),
  ('CMU actions',
   'SELECT EPISODE_NR, INSTANCE_NR, Action, objectActedOn, fromLocation, toLocation, primaryObjectMoving FROM actions ORDER BY EPISODE_NR, INSTANCE_NR',
   'Annotated actions with object and locations (cmu-brownies)', 's'),
  ('stored objects and their handles',
   '\0object_handle(Object, Furniture, X, Y, Z)',
   'Prolog: where the objects are kept and the handle position of that furniture (kitchen.pl)', 'q'),
  ('walked distance per episode',
   'from de.tum.in.fipm.base.data import QueryResult\nfrom de.tum.in.fipm.base.database import SQLQuery\nfrom math import sqrt\n\nframes = SQLQuery("pelvis", "SELECT EPISODE_NR, becx, becy FROM poses ORDER BY EPISODE_NR, OCCURRENCE_NR, INSTANCE_NR", "").execute(context)\nresult = QueryResult()\nresult.addColumn("EPISODE_NR", "NUM")\nresult.addColumn("walked", "NUM")\nrow = -1\nfor i in range(frames.getRowCount()):\n    episode = frames.getElement(i, 0)\n    x = frames.getElement(i, 1)\n    y = frames.getElement(i, 2)\n    if row < 0 or episode != lastEpisode:\n        row = result.addRow(-1)\n        result.setElement(row, 0, episode)\n        result.setElement(row, 1, 0.0)\n    else:\n        result.setElement(row, 1, result.getElement(row, 1) + sqrt((x - lastX) ** 2 + (y - lastY) ** 2))\n    lastEpisode, lastX, lastY = episode, x, y\n',
   'Jython: length of the pelvis path per episode (kitchen experiments)', 'j'),
  ('ontology classes',
   '\0(rdf:type ?class owl:Class)',
   'OWQL: all classes of the knowledge base', 'o');

INSERT INTO query_categories VALUES
  ('joint positions', 'KIPM'),
  ('joint positions with labels', 'KIPM'),
  ('hand positions with right hand labels and classifier settings', 'KIPM'),
  ('frames with robot position, labels, door and object events', 'KIPM'),
  ('right hand labels with discretised hand positions', 'KIPM'),
  ('right hand labels and rule-based guess', 'KIPM'),
  ('pelvis position with feature constants', 'KIPM'),
  ('frame count per right hand label', 'KIPM'),
  ('frames of a right hand label per episode', 'KIPM'),
  ('robot trajectory', 'KIPM'),
  ('robot object events', 'KIPM'),
  ('robot pick-up and put-down pairs', 'KIPM'),
  ('robot segments between object events', 'KIPM'),
  ('CMU actions', 'KIPM'),
  ('stored objects and their handles', 'Examples'),
  ('walked distance per episode', 'Examples'),
  ('ontology classes', 'Examples');

-- Result columns, in result order.  The 84 joint columns come from a list.
CREATE TEMPORARY TABLE joint_columns (nr INT NOT NULL PRIMARY KEY, col VARCHAR(8) NOT NULL);
INSERT INTO joint_columns
WITH j (nr, joint) AS (
  VALUES (0, 'bec'), (1, 'ulw'), (2, 'olw'), (3, 'ubw'), (4, 'obw'), (5, 'uhw'), (6, 'brk'), (7, 'ohw'),
         (8, 'ko'), (9, 'seh'), (10, 'osl'), (11, 'usl'), (12, 'ful'), (13, 'fbl'), (14, 'osr'), (15, 'usr'),
         (16, 'fur'), (17, 'fbr'), (18, 'sbl'), (19, 'oal'), (20, 'ual'), (21, 'hal'), (22, 'fil'), (23, 'sbr'),
         (24, 'oar'), (25, 'uar'), (26, 'har'), (27, 'fir')
), a (nr, axis) AS (VALUES (0, 'x'), (1, 'y'), (2, 'z'))
SELECT j.nr * 3 + a.nr, CONCAT(j.joint, a.axis) FROM j, a;

INSERT INTO query_columns VALUES
  ('joint positions', 'EPISODE_NR', 'INT', 'owl:Thing'),
  ('joint positions', 'OCCURRENCE_NR', 'INT', 'owl:Thing'),
  ('joint positions', 'INSTANCE_NR', 'INT', 'owl:Thing'),
  ('joint positions', 'time', 'DOUBLE', 'owl:Thing');
INSERT INTO query_columns SELECT 'joint positions', col, 'DOUBLE', 'owl:Thing' FROM joint_columns ORDER BY nr;

INSERT INTO query_columns VALUES
  ('joint positions with labels', 'EPISODE_NR', 'INT', 'owl:Thing'),
  ('joint positions with labels', 'OCCURRENCE_NR', 'INT', 'owl:Thing'),
  ('joint positions with labels', 'INSTANCE_NR', 'INT', 'owl:Thing'),
  ('joint positions with labels', 'time', 'DOUBLE', 'owl:Thing');
INSERT INTO query_columns SELECT 'joint positions with labels', col, 'DOUBLE', 'owl:Thing' FROM joint_columns ORDER BY nr;
INSERT INTO query_columns VALUES
  ('joint positions with labels', 'lefthand', 'VARCHAR', 'owl:Thing'),
  ('joint positions with labels', 'righthand', 'VARCHAR', 'owl:Thing'),
  ('joint positions with labels', 'trunk', 'VARCHAR', 'owl:Thing'),
  ('joint positions with labels', 'class', 'VARCHAR', 'owl:Thing');

INSERT INTO query_columns VALUES
  ('hand positions with right hand labels and classifier settings', 'EPISODE_NR', 'INT', 'owl:Thing'),
  ('hand positions with right hand labels and classifier settings', 'INSTANCE_NR', 'INT', 'owl:Thing'),
  ('hand positions with right hand labels and classifier settings', 'class', 'VARCHAR', 'owl:Thing'),
  ('hand positions with right hand labels and classifier settings', 'firx', 'DOUBLE', 'owl:Thing'),
  ('hand positions with right hand labels and classifier settings', 'firy', 'DOUBLE', 'owl:Thing'),
  ('hand positions with right hand labels and classifier settings', 'firz', 'DOUBLE', 'owl:Thing'),
  ('hand positions with right hand labels and classifier settings', 'filx', 'DOUBLE', 'owl:Thing'),
  ('hand positions with right hand labels and classifier settings', 'fily', 'DOUBLE', 'owl:Thing'),
  ('hand positions with right hand labels and classifier settings', 'filz', 'DOUBLE', 'owl:Thing'),
  ('hand positions with right hand labels and classifier settings', 'classifName', 'VARCHAR', 'owl:Thing'),
  ('hand positions with right hand labels and classifier settings', 'classifParams', 'VARCHAR', 'owl:Thing'),
  ('hand positions with right hand labels and classifier settings', 'classifFile', 'VARCHAR', 'owl:Thing'),
  ('hand positions with right hand labels and classifier settings', 'classifType', 'VARCHAR', 'owl:Thing');

INSERT INTO query_columns VALUES
  ('frames with robot position, labels, door and object events', 'EPISODE_NR', 'INT', 'owl:Thing'),
  ('frames with robot position, labels, door and object events', 'OCCURRENCE_NR', 'INT', 'owl:Thing'),
  ('frames with robot position, labels, door and object events', 'INSTANCE_NR', 'INT', 'owl:Thing'),
  ('frames with robot position, labels, door and object events', 'time', 'DOUBLE', 'owl:Thing');
INSERT INTO query_columns SELECT 'frames with robot position, labels, door and object events', col, 'DOUBLE', 'owl:Thing' FROM joint_columns ORDER BY nr;
INSERT INTO query_columns VALUES
  ('frames with robot position, labels, door and object events', 'b21_x', 'DOUBLE', 'owl:Thing'),
  ('frames with robot position, labels, door and object events', 'b21_y', 'DOUBLE', 'owl:Thing'),
  ('frames with robot position, labels, door and object events', 'lefthand', 'VARCHAR', 'owl:Thing'),
  ('frames with robot position, labels, door and object events', 'righthand', 'VARCHAR', 'owl:Thing'),
  ('frames with robot position, labels, door and object events', 'trunk', 'VARCHAR', 'owl:Thing'),
  ('frames with robot position, labels, door and object events', 'door_time', 'DOUBLE', 'owl:Thing'),
  ('frames with robot position, labels, door and object events', 'door_name', 'VARCHAR', 'owl:Thing'),
  ('frames with robot position, labels, door and object events', 'door_type', 'INT', 'owl:Thing'),
  ('frames with robot position, labels, door and object events', 'entity_time', 'DOUBLE', 'owl:Thing'),
  ('frames with robot position, labels, door and object events', 'entity_goal', 'VARCHAR', 'owl:Thing'),
  ('frames with robot position, labels, door and object events', 'entity_type', 'VARCHAR', 'owl:Thing');

INSERT INTO query_columns VALUES
  ('right hand labels with discretised hand positions', 'class', 'VARCHAR', 'owl:Thing'),
  ('right hand labels with discretised hand positions', 'episode', 'BIGINT', 'owl:Thing'),
  ('right hand labels with discretised hand positions', 'instance', 'BIGINT', 'owl:Thing'),
  ('right hand labels with discretised hand positions', 'opt01', 'DOUBLE', 'owl:Thing'),
  ('right hand labels with discretised hand positions', 'opt02', 'DOUBLE', 'owl:Thing'),
  ('right hand labels with discretised hand positions', 'opt03', 'DOUBLE', 'owl:Thing'),
  ('right hand labels with discretised hand positions', 'opt04', 'DOUBLE', 'owl:Thing'),
  ('right hand labels with discretised hand positions', 'opt05', 'VARCHAR', 'owl:Thing'),
  ('right hand labels and rule-based guess', 'EPISODE_NR', 'INT', 'owl:Thing'),
  ('right hand labels and rule-based guess', 'INSTANCE_NR', 'INT', 'owl:Thing'),
  ('right hand labels and rule-based guess', 'class', 'VARCHAR', 'owl:Thing'),
  ('right hand labels and rule-based guess', 'classified', 'VARCHAR', 'owl:Thing'),
  ('pelvis position with feature constants', 'EPISODE_NR', 'INT', 'owl:Thing'),
  ('pelvis position with feature constants', 'INSTANCE_NR', 'INT', 'owl:Thing'),
  ('pelvis position with feature constants', 'time', 'DOUBLE', 'owl:Thing'),
  ('pelvis position with feature constants', 'IN', 'DOUBLE', 'owl:Thing'),
  ('pelvis position with feature constants', 'THRESHOLD', 'DOUBLE', 'owl:Thing'),
  ('pelvis position with feature constants', 'FACTOR', 'DOUBLE', 'owl:Thing'),
  ('pelvis position with feature constants', 'SHIFT', 'DOUBLE', 'owl:Thing'),
  ('pelvis position with feature constants', 'A', 'DOUBLE', 'owl:Thing'),
  ('pelvis position with feature constants', 'B', 'DOUBLE', 'owl:Thing'),
  ('frame count per right hand label', 'Identifier', 'VARCHAR', 'owl:Thing'),
  ('frame count per right hand label', 'Value', 'BIGINT', 'owl:Thing'),
  ('frames of a right hand label per episode', 'EPISODE_NR', 'INT', 'owl:Thing'),
  ('frames of a right hand label per episode', 'frames', 'BIGINT', 'owl:Thing'),
  ('robot trajectory', 'robEpisode', 'INT', 'owl:Thing'),
  ('robot trajectory', 'robTime', 'BIGINT', 'owl:Thing'),
  ('robot trajectory', 'robX', 'DOUBLE', 'owl:Thing'),
  ('robot trajectory', 'robY', 'DOUBLE', 'owl:Thing'),
  ('robot trajectory', 'robAZ', 'DOUBLE', 'owl:Thing'),
  ('robot trajectory', 'robPlan', 'INT', 'owl:Thing'),
  ('robot object events', 'robEpisode', 'INT', 'owl:Thing'),
  ('robot object events', 'objTime', 'BIGINT', 'owl:Thing'),
  ('robot object events', 'objID', 'INT', 'owl:Thing'),
  ('robot object events', 'objAction', 'VARCHAR', 'owl:Thing'),
  ('robot object events', 'objLeftArm', 'INT', 'owl:Thing'),
  ('robot object events', 'objRightArm', 'INT', 'owl:Thing'),
  ('robot pick-up and put-down pairs', 'PickupTime', 'BIGINT', 'owl:Thing'),
  ('robot pick-up and put-down pairs', 'PickupID', 'BIGINT', 'owl:Thing'),
  ('robot pick-up and put-down pairs', 'PutdownTime', 'BIGINT', 'owl:Thing'),
  ('robot pick-up and put-down pairs', 'PutdownID', 'BIGINT', 'owl:Thing'),
  ('robot pick-up and put-down pairs', 'LeftArm', 'BIGINT', 'owl:Thing'),
  ('robot pick-up and put-down pairs', 'RightArm', 'BIGINT', 'owl:Thing'),
  ('robot segments between object events', 'startCluster', 'BIGINT', 'owl:Thing'),
  ('robot segments between object events', 'endCluster', 'BIGINT', 'owl:Thing'),
  ('robot segments between object events', 'startObject', 'INT', 'owl:Thing'),
  ('robot segments between object events', 'endObject', 'INT', 'owl:Thing'),
  ('robot segments between object events', 'startAction', 'VARCHAR', 'owl:Thing'),
  ('robot segments between object events', 'endAction', 'VARCHAR', 'owl:Thing'),
  ('CMU actions', 'EPISODE_NR', 'INT', 'owl:Thing'),
  ('CMU actions', 'INSTANCE_NR', 'INT', 'owl:Thing'),
  ('CMU actions', 'Action', 'VARCHAR', 'owl:Thing'),
  ('CMU actions', 'objectActedOn', 'VARCHAR', 'owl:Thing'),
  ('CMU actions', 'fromLocation', 'VARCHAR', 'owl:Thing'),
  ('CMU actions', 'toLocation', 'VARCHAR', 'owl:Thing'),
  ('CMU actions', 'primaryObjectMoving', 'VARCHAR', 'owl:Thing'),
  ('stored objects and their handles', 'Object', 'TXT', 'owl:Thing'),
  ('stored objects and their handles', 'Furniture', 'TXT', 'owl:Thing'),
  ('stored objects and their handles', 'X', 'TXT', 'owl:Thing'),
  ('stored objects and their handles', 'Y', 'TXT', 'owl:Thing'),
  ('stored objects and their handles', 'Z', 'TXT', 'owl:Thing'),
  ('walked distance per episode', 'EPISODE_NR', 'NUM', 'owl:Thing'),
  ('walked distance per episode', 'walked', 'NUM', 'owl:Thing'),
  ('ontology classes', 'class', 'TXT', 'owl:Thing');

DROP TEMPORARY TABLE joint_columns;
