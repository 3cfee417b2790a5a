/*
 * Collects as constants the database table names, a port string and two lists of feature column
 * names; classes that implement the interface, such as DBQueryIO and DBFeatureIO, use them
 * unqualified when they build SQL text.
 */
package fipm.data.db;

public interface DBConstants {
	
	// Query table
	public final static String GAME_TABLE = "game_databases";
	public final static String MULTI_VIS_TABLE = "multi_visualisations";
	public final static String MULTI_VIS_VAR_TABLE = "multi_vis_variables";
	public final static String PLAYER_TABLE = "players";
	public final static String QUERY_CAT_TABLE = "query_categories";
	public final static String QUERY_COL_TABLE = "query_columns";
	public final static String SAVED_VIS_TABLE = "saved_visualisations";
	/**
	 * Saved-query table that DBQueryIO reads and writes statements, type and description in; the
	 * query's column rows live in QUERY_COL_TABLE and its categories in QUERY_CAT_TABLE, all keyed
	 * by query name.
	 */
	public final static String QUERY_TABLE = "savedqueries";
	public final static String TEAM_PLAYER_TABLE = "teams_players";
	public final static String VIS_MODULE_TABLE = "visualisation_modules";
	public final static String VIS_QUERY_TABLE = "visualisation_query";
	public final static String VIS_SEMANTICS_TABLE = "visualisation_semantics";
    
    // Features table
	public final static String FEATURE_TABLE = "feature_classes";
	public final static String GRAPH_FEATURES = "graph_features";
	public final static String GRAPH_VISUALISATIONS = "graph_visualisations";
    
    // Saved features table
	public final static String ANALYSIS_TABLE = "saved_analysis";
	public final static String SAVED_FEATURE_TABLE = "saved_features";
	/**
	 * Rows are keyed by feature name and an input flag; DBFeatureIO reads col, type, owltype and
	 * necessary from it to build feature signatures.
	 */
	public final static String FEATURE_COL_TABLE = "feature_columns";
  
    
    public final static String DB_PORT = "3306";
	
	
	// Feature column names of the shot and game data files
	public final static String [] ISAAC_SHOT_FEATURES = new String [] {"velocity_start", "goal_dist", "aim", "kicker_angle", "kicker_side", "num_defenders", "defender_dist", "defender_angle", "defender_side", "defending_angle", "shots_success"};
	
	public final static String [] ISAAC_GAME_FEATURES = new String [] {"possession", "ball_half","offside_1","offside_2","def_bypassed_1","def_bypassed_2","avg_sideline_dist_1","avg_sideline_dist_2","avg_dist_1","avg_dist_2","avg_min_goal_dist_1","avg_min_goal_dist_2", "result"};
}
