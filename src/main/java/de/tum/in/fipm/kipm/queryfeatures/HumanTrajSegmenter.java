/*
 * Derives per-row motion and context features from tracked 3D point columns: velocity and
 * acceleration of the bec, fir and fil points, a place label from an EM clustering model, flags
 * for which reference sites each hand point touches, and the latest open-door and PICK event
 * before each row's time. calculate() works in stages: it trains the EM model on all b21_x/b21_y
 * rows, indexes door and entity events by time, makes one pass over the becx rows that adds one
 * output row each, then overwrites the fir and fil columns with median-smoothed values. The
 * instance fields jointPositions, firVel, firAcc, filVel and filAcc carry state between
 * calculate() and the helper methods, and calculate() refills them on each call.
 */
package de.tum.in.fipm.kipm.queryfeatures;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;
import de.tum.in.fipm.base.util.weka.WEKAQueryResultInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import weka.clusterers.EM;
import weka.core.Instance;
import weka.core.Instances;

/**
 * A QueryFeature whose declared input and output columns are the two static signature vectors
 * below; calculate() writes one output row for every input row of becx.
 */
public class HumanTrajSegmenter extends QueryFeature
{

    /**
     * Passes the static signature vectors to the superclass; the static blocks fill them when the
     * class is initialized, which is before any constructor runs, so super always receives the
     * complete lists.
     */
    public HumanTrajSegmenter()
    {
        super( inputSemantics, outputSemantics );
        name = "HumanTrajSegmenter";
    }

    /**
     * Column names read as x, y, z triples: each one is registered as a mandatory NUM input and
     * parsed into jointPositions for every row. A name that is not mapped or does not parse as a
     * float throws inside the per-row loop and ends the whole pass through the outer catch in
     * calculate().
     */
    public static final String[] jointnames =
    { "becx", "becy", "becz", "ulwx", "ulwy", "ulwz", "olwx", "olwy", "olwz",
            "ubwx", "ubwy", "ubwz", "obwx", "obwy", "obwz", "uhwx", "uhwy",
            "uhwz", "brkx", "brky", "brkz", "ohwx", "ohwy", "ohwz", "kox",
            "koy", "koz", "sehx", "sehy", "sehz", "oslx", "osly", "oslz",
            "uslx", "usly", "uslz", "fulx", "fuly", "fulz", "fblx", "fbly",
            "fblz", "osrx", "osry", "osrz", "usrx", "usry", "usrz", "furx",
            "fury", "furz", "fbrx", "fbry", "fbrz", "sblx", "sbly", "sblz",
            "oalx", "oaly", "oalz", "ualx", "ualy", "ualz", "halx", "haly",
            "halz", "filx", "fily", "filz", "sbrx", "sbry", "sbrz", "oarx",
            "oary", "oarz", "uarx", "uary", "uarz", "harx", "hary", "harz",
            "firx", "firy", "firz" };

    /**
     * Given in the scaled units of the BEC*vel outputs (raw velocity times 100); calculate()
     * compares raw velocity norms against VELOCITY_THRESHOLD / 100 = 0.35. Example: a raw norm of
     * 0.4 is written as 40 and marked "true"; a raw norm of 0.3 is written as 30 and marked
     * "false".
     */
    public static final double VELOCITY_THRESHOLD = 35.0;

    /**
     * A hand point counts as touching a reference site when its straight-line distance to the site
     * is below this value, in the same units as the joint coordinates. Example: fil at (0.6, 1.9,
     * 0.7) against (0.615, 1.87497, 0.69) gives differences 0.015, 0.02503, 0.01, so the distance
     * is sqrt(0.000952) ≈ 0.031 < 0.2.
     */
    public static final double TOUCHING_THRESHOLD = 0.2;

    /**
     * Rebuilt for every input row from the jointnames columns; distToFIL, distToFIR and the place
     * classification read the current row from it, so it has to be filled before they are called.
     */
    public HashMap<String, Float> jointPositions = new HashMap<String, Float>();

    /**
     * Hold one 4-element entry per output row, in row order, as {x, y, z, norm}; calculate()
     * clears them at the start and only smooths and writes them out after the per-row pass, so
     * entry i belongs to output row i.
     */
    private ArrayList<double[]> firVel = new ArrayList<double[]>();
    private ArrayList<double[]> firAcc = new ArrayList<double[]>();

    /**
     * Same layout and lifecycle as firVel/firAcc, for the fil point.
     */
    private ArrayList<double[]> filVel = new ArrayList<double[]>();
    private ArrayList<double[]> filAcc = new ArrayList<double[]>();

    /**
     * Every input is declared MUST. The list holds the record identifiers, time, the b21 columns
     * used only for training the place model, every joint column, the door and entity event
     * columns, and three text columns that are passed through unchanged.
     */
    public static final Vector<Signature> inputSemantics = new Vector<Signature>();
    static
    {

        inputSemantics.add( new Signature( "EPISODE_NR",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        inputSemantics.add( new Signature( "OCCURRENCE_NR",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        inputSemantics.add( new Signature( "INSTANCE_NR",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        inputSemantics.add( new Signature( "time", Signature.Necessity.MUST,
                "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        // b21_x and b21_y are read only to build the EM training table; per-row place
        // classification uses becx/becy instead.
        inputSemantics.add( new Signature( "b21_x", Signature.Necessity.MUST,
                "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        inputSemantics.add( new Signature( "b21_y", Signature.Necessity.MUST,
                "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );

        for( String joint : jointnames )
        {
            inputSemantics.add( new Signature( joint, Signature.Necessity.MUST,
                    "NUM", "owl:Thing",
                    new String[]
                    { "ANY" } ) );
        }

        // The door columns are read into the doorEvents map; only door_type values "1" and "-1"
        // produce an event.
        inputSemantics.add( new Signature( "door_time",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        inputSemantics.add( new Signature( "door_name",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );
        inputSemantics.add( new Signature( "door_type",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );

        // The entity columns are joined into "goal_type" strings in manipEvents; the carrying
        // output picks from these.
        inputSemantics.add( new Signature( "entity_time",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        inputSemantics.add( new Signature( "entity_goal",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );
        inputSemantics.add( new Signature( "entity_type",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );

        // Copied unchanged into the output columns of the same names for every row.
        inputSemantics.add( new Signature( "lefthand",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );
        inputSemantics.add( new Signature( "righthand",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );
        inputSemantics.add( new Signature( "trunk", Signature.Necessity.MUST,
                "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );
    }

    /**
     * Output column names must match the strings passed to outputData.setElement in calculate()
     * exactly, because values are written by column name.
     */
    protected static final Vector<Signature> outputSemantics = new Vector<Signature>();
    static
    {

        // The BEC columns are filled during the per-row pass with velocities scaled by 100;
        // BECnormacc is written unscaled.
        outputSemantics.add( new Signature( "BECXvel",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "BECYvel",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "BECZvel",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "BECnormvel",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "BECnormacc",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "aboveVelThreshold",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );

        // The FIR and FIL columns are filled only in the second pass, from median-smoothed lists,
        // and stay unscaled, unlike the BEC velocities.
        outputSemantics.add( new Signature( "FIRXvel",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "FIRYvel",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "FIRZvel",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "FIRnormvel",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "FIRXacc",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "FIRYacc",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "FIRZacc",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "FIRnormacc",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "aboveFIRVelThreshold",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );

        outputSemantics.add( new Signature( "FILXvel",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "FILYvel",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "FILZvel",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "FILnormvel",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "FILXacc",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "FILYacc",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "FILZacc",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "FILnormacc",
                Signature.Necessity.MUST, "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "aboveFILVelThreshold",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );

        // These hold the name of the last site in check order that the hand point touches, or
        // "null".
        outputSemantics.add( new Signature( "leftHandAt",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "rightHandAt",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );

        // One "true"/"false" flag per site, set for every row by the site checks in calculate().
        outputSemantics.add( new Signature( "handAtOvenHandle",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "handAtCupboard0",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "handAtCupboard1",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "handAtCupboard2",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "handAtCupboard3",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "handAtCupboard4",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "handAtCupboard5",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "handAtDishwasher",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "handAtCabinet",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );

        // place comes from the EM cluster index; doors and carrying come from the event lookups at
        // the row's time.
        outputSemantics.add( new Signature( "place", Signature.Necessity.MUST,
                "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "time", Signature.Necessity.MUST,
                "NUM", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "doors", Signature.Necessity.MUST,
                "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "carrying",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "lefthand",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "righthand",
                Signature.Necessity.MUST, "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );
        outputSemantics.add( new Signature( "trunk", Signature.Necessity.MUST,
                "TXT", "owl:Thing",
                new String[]
                { "ANY" } ) );
    }

    /**
     * Built at the start of calculate() when b21_x is mapped, then used to classify every row. If
     * it was never built, clusterInstance throws, the per-row catch prints the error, and place
     * becomes "null".
     */
    protected EM em;

    /**
     * Stage order matters: the model and the event maps have to exist before the per-row pass,
     * initOutputData() has to run before rows are added, and the velocity lists have to be cleared
     * so the second pass lines them up with rows starting at 0.
     */
    @Override
    public void calculate()
    {
        // build model for pelvis clustering
        if( isMapped( "b21_x" ) )
        {
            // Pelvis positions from every primary group go into one table, so a single model
            // covers all groups and the cluster indices mean the same thing across them.
            QueryResult pelvisPos = new QueryResult();
            pelvisPos.addColumn( "b21_x", "NUM" );
            pelvisPos.addColumn( "b21_y", "NUM" );

            for( int group = 0; group < getNumPrimaryGroups(); group++ )
            {
                for( int row = 0; row < getNumRows( "b21_x", group ); row++ )
                {
                    // addRow(-1) returns the index of the new row, which the next two setElement
                    // calls fill by column position (0 = b21_x, 1 = b21_y).
                    int newline = pelvisPos.addRow( -1 );
                    pelvisPos.setElement( newline, 0,
                            getValue( "b21_x", group, row ) );
                    pelvisPos.setElement( newline, 1,
                            getValue( "b21_y", group, row ) );
                }
            }

            // Converted to Weka Instances without a class attribute, which EM needs because it
            // clusters without labels.
            Instances pelvisPosInst = WEKAQueryResultInterface
                    .toInstancesNoClass( pelvisPos );

            try
            {
                em = new EM();
                // In Weka's EM, -1 means the number of clusters is chosen by cross-validation
                // rather than fixed.
                em.setNumClusters( -1 );
                em.buildClusterer( pelvisPosInst );
            }
            catch( Exception e )
            {
                // A failed build is only printed; processing continues, and later classification
                // failures are caught per row and give place "null".
                System.out.println( e.getMessage() );
                e.printStackTrace();
            }
        }

        // Maps event time to "open_<name>" or "close_<name>". Two events with the same time keep
        // only the last one read, and any other door_type value is skipped. Example: time 12.5,
        // type "1", name "d" gives 12.5 -> "open_d".
        HashMap<Double, String> doorEvents = new HashMap<Double, String>();
        if( isMapped( "door_name" ) )
        {
            for( int group = 0; group < getNumGroups( "door_name" ); group++ )
            {
                for( int row = 0; row < getNumRows( "door_name", group ); row++ )
                {
                    // The value is parsed from its string form, so a non-numeric door_time throws
                    // NumberFormatException outside the main try block.
                    double startTime = Double.valueOf( getValue( "door_time",
                            group, row ).toString() );

                    if( getValue( "door_type", group, row ).toString()
                            .equals( "1" ) )
                    {
                        doorEvents.put( startTime, "open_"
                                + getValue( "door_name", group, row )
                                        .toString() );
                    }
                    else if( getValue( "door_type", group, row ).toString()
                            .equals( "-1" ) )
                    {
                        doorEvents.put( startTime, "close_"
                                + getValue( "door_name", group, row )
                                        .toString() );
                    }
                }
            }
        }

        // Maps event time to entity_goal + "_" + entity_type, for example goal "PICK" and type "X"
        // give "PICK_X". Duplicate times keep the last row read.
        HashMap<Double, String> manipEvents = new HashMap<Double, String>();
        if( isMapped( "entity_type" ) )
        {
            for( int group = 0; group < getNumGroups( "entity_type" ); group++ )
            {
                for( int row = 0; row < getNumRows( "entity_type", group ); row++ )
                {
                    double startTime = Double.valueOf( getValue( "entity_time",
                            group, row ).toString() );

                    manipEvents.put( startTime, getValue( "entity_goal", group,
                            row ).toString()
                            + "_"
                            + getValue( "entity_type", group, row ).toString() );
                }
            }
        }

        // Called before any addRow so output rows are numbered from 0 in the order the per-row
        // pass adds them, which the index-based second pass depends on.
        initOutputData();

        // The previous position and velocity start at zero and are not reset between groups, so
        // the first row of a later group is differenced against the last row of the one before.
        double[] lastBEC =
        { 0, 0, 0, 0 };
        double[] lastVelBEC =
        { 0, 0, 0, 0 };

        double[] lastFIR =
        { 0, 0, 0, 0 };
        double[] lastVelFIR =
        { 0, 0, 0, 0 };

        double[] lastFIL =
        { 0, 0, 0, 0 };
        double[] lastVelFIL =
        { 0, 0, 0, 0 };

        firVel.clear();
        firAcc.clear();

        filVel.clear();
        filAcc.clear();

        // Starting at 0 makes the first row's timeDiff equal to its own time value; like the last*
        // arrays, it carries across group boundaries.
        double lastTime = 0;

        try
        {
            // The whole per-row pass, including the smoothing, runs only when becx is mapped;
            // otherwise outputData stays empty after initOutputData().
            if( isMapped( "becx" ) )
            {
                for( int group = 0; group < getNumGroups( "becx" ); group++ )
                {
                    for( int row = 0; row < getNumRows( "becx", group ); row++ )
                    {
                        int newRow = outputData.addRow( -1 );

                        // Cleared and refilled so the distance helpers and the place
                        // classification see only this row's coordinates.
                        jointPositions.clear();
                        for( String joint : jointnames )
                        {
                            jointPositions.put( joint,
                                    Float.valueOf( getValue( joint, group, row )
                                            .toString() ) );
                        }

                        // Computed once, before lastTime is updated further down, so the FIR and
                        // FIL sections use the same interval as BEC. A zero interval gives
                        // infinite or NaN velocities through double division.
                        double timeDiff = Double.valueOf( getValue( "time",
                                group, row ).toString() )
                                - lastTime;

                        // ### ANALYSE BEC VEL ###
                        double[] thisBEC = new double[3];

                        // Parsed as float and widened to double, so coordinates carry float
                        // precision.
                        thisBEC[0] = Float.valueOf(
                                getValue( "becx", group, row ).toString() )
                                .floatValue();
                        thisBEC[1] = Float.valueOf(
                                getValue( "becy", group, row ).toString() )
                                .floatValue();
                        thisBEC[2] = Float.valueOf(
                                getValue( "becz", group, row ).toString() )
                                .floatValue();

                        // Velocity is the difference quotient of positions; acceleration is the
                        // difference quotient of this and the previous velocity vector, and d_dt
                        // reads only their first three components. Example: positions (1, 2, 2)
                        // after (0, 0, 0) over 0.5 give velocity (2, 4, 4) with norm 6.
                        double[] velBEC = d_dt( timeDiff, thisBEC, lastBEC );
                        double[] accBEC = d_dt( timeDiff, velBEC, lastVelBEC );

                        // If any previous coordinate is exactly 0, the velocity outputs are
                        // zeroed. This always holds on the first row, where lastBEC is still all
                        // zero, and in that branch BECnormacc is not written for the row.
                        if( ( lastBEC[0] == 0 ) || ( lastBEC[1] == 0 )
                                || ( lastBEC[2] == 0 ) )
                        {
                            outputData.setElement( newRow, "BECXvel",
                                    Float.valueOf( 0 ) );
                            outputData.setElement( newRow, "BECYvel",
                                    Float.valueOf( 0 ) );
                            outputData.setElement( newRow, "BECZvel",
                                    Float.valueOf( 0 ) );
                            outputData.setElement( newRow, "BECnormvel",
                                    Float.valueOf( 0 ) );
                        }
                        else
                        {
                            // Velocities are written multiplied by 100, so a raw norm of 0.35
                            // appears as 35; the acceleration norm is written as computed.
                            outputData.setElement( newRow, "BECXvel",
                                    Double.valueOf( velBEC[0] * 100.0D ) );
                            outputData.setElement( newRow, "BECYvel",
                                    Double.valueOf( velBEC[1] * 100.0D ) );
                            outputData.setElement( newRow, "BECZvel",
                                    Double.valueOf( velBEC[2] * 100.0D ) );
                            outputData.setElement( newRow, "BECnormvel",
                                    Double.valueOf( velBEC[3] * 100.0D ) );
                            outputData.setElement( newRow, "BECnormacc",
                                    Double.valueOf( accBEC[3] ) );
                        }

                        // Tested on the raw norm against 0.35, and tested even when the outputs
                        // above were zeroed, so on the first row the test uses the velocity
                        // measured from the origin.
                        if( velBEC[3] > VELOCITY_THRESHOLD / 100.0D )
                        {
                            outputData.setElement( newRow,
                                    "aboveVelThreshold", "true" );
                        }
                        else
                        {
                            outputData.setElement( newRow,
                                    "aboveVelThreshold", "false" );
                        }

                        // The arrays are swapped in after both derivatives are taken; updating
                        // them earlier would make the next difference zero.
                        lastBEC = thisBEC;
                        lastVelBEC = velBEC;
                        // lastTime is taken from this row only after timeDiff was used for all
                        // three points.
                        lastTime = Double.valueOf( getValue( "time", group, row )
                                .toString() );

                        // ### ANALYSE FIR POS ###
                        double[] thisFIR = new double[3];

                        thisFIR[0] = Float.valueOf(
                                getValue( "firx", group, row ).toString() )
                                .floatValue();
                        thisFIR[1] = Float.valueOf(
                                getValue( "firy", group, row ).toString() )
                                .floatValue();
                        thisFIR[2] = Float.valueOf(
                                getValue( "firz", group, row ).toString() )
                                .floatValue();

                        // Same derivation as for BEC, but the results are stored unscaled in the
                        // lists rather than written directly, so they can be median-smoothed after
                        // the pass.
                        double[] velFIR = d_dt( timeDiff, thisFIR, lastFIR );
                        double[] accFIR = d_dt( timeDiff, velFIR, lastVelFIR );

                        // Appending a zero entry when the previous position has a zero coordinate
                        // keeps exactly one list entry per output row. Both lists share the same
                        // zeros array, which is safe here because smooth only reads its input.
                        if( ( lastFIR[0] == 0 ) || ( lastFIR[1] == 0 )
                                || ( lastFIR[2] == 0 ) )
                        {
                            double[] zeros =
                            { 0, 0, 0, 0 };
                            firVel.add( zeros );
                            firAcc.add( zeros );
                        }
                        else
                        {
                            firVel.add( velFIR );
                            firAcc.add( accFIR );
                        }

                        // Updated whichever branch ran, so the next row is always differenced
                        // against this row's actual position.
                        lastFIR = thisFIR;
                        lastVelFIR = velFIR;

                        // ### ANALYSE FIL POS ###
                        double[] thisFIL = new double[3];

                        thisFIL[0] = Float.valueOf(
                                getValue( "filx", group, row ).toString() )
                                .floatValue();
                        thisFIL[1] = Float.valueOf(
                                getValue( "fily", group, row ).toString() )
                                .floatValue();
                        thisFIL[2] = Float.valueOf(
                                getValue( "filz", group, row ).toString() )
                                .floatValue();

                        // Same derivation and zero-guard rule as for FIR, feeding filVel/filAcc.
                        double[] velFIL = d_dt( timeDiff, thisFIL, lastFIL );
                        double[] accFIL = d_dt( timeDiff, velFIL, lastVelFIL );

                        if( ( lastFIL[0] == 0 ) || ( lastFIL[1] == 0 )
                                || ( lastFIL[2] == 0 ) )
                        {
                            double[] zeros =
                            { 0, 0, 0, 0 };
                            filVel.add( zeros );
                            filAcc.add( zeros );
                        }
                        else
                        {
                            filVel.add( velFIL );
                            filAcc.add( accFIL );

                        }

                        lastFIL = thisFIL;
                        lastVelFIL = velFIL;

                        // ### CLASSIFY PLACE ###
                        Instance inst = new Instance( 2 );
                        inst.setValue( 0, jointPositions.get( "becx" )
                                .floatValue() );
                        inst.setValue( 1, jointPositions.get( "becy" )
                                .floatValue() );

                        int cluster = -1;

                        try
                        {
                            // Returns the index of the most likely cluster; if it throws, cluster
                            // stays -1.
                            cluster = em.clusterInstance( inst );
                        }
                        catch( ArrayIndexOutOfBoundsException e )
                        {
                            // An ArrayIndexOutOfBoundsException from the clusterer is reported as
                            // "not in cluster" and leaves place as "null".
                            System.out.println( "not in cluster" );
                        }
                        catch( Exception e )
                        {
                            System.out.println( e.getMessage() );
                            e.printStackTrace();
                        }

                        // Example: cluster index 2 gives place "P2".
                        if( cluster > -1 )
                        {
                            outputData.setElement( newRow, "place", "P"
                                    + cluster );
                        }
                        else
                        {
                            outputData.setElement( newRow, "place", "null" );
                        }

                        // ### CHECK HANDS AT ###
                        outputData.setElement( newRow, "leftHandAt", "null" );
                        outputData.setElement( newRow, "rightHandAt", "null" );

                        // The fil point is tested against the listed reference points first; the
                        // fir point is tested only when fil touches none of them. Either match
                        // sets the flag "true" but records only that one hand.
                        if( ( distToFIL( 0.615D, 1.87497D, 0.69D ) < TOUCHING_THRESHOLD )
                                || ( distToFIL( 0.5925D, 1.67197D, 0.8D ) < TOUCHING_THRESHOLD )
                                || ( distToFIL( 0.5925D, 1.79197D, 0.8D ) < TOUCHING_THRESHOLD )
                                || ( distToFIL( 0.5925D, 1.79197D, 0.8D ) < TOUCHING_THRESHOLD )
                                || ( distToFIL( 0.5925D, 1.79197D, 0.8D ) < TOUCHING_THRESHOLD )
                                || ( distToFIL( 0.5925D, 1.79197D, 0.8D ) < TOUCHING_THRESHOLD )
                                || ( distToFIL( 0.5925D, 2.08197D, 0.8D ) < TOUCHING_THRESHOLD ) )
                        {
                            outputData.setElement( newRow, "handAtOvenHandle",
                                    "true" );
                            outputData.setElement( newRow, "leftHandAt",
                                    "OvenHandle" );
                        }
                        else if( ( distToFIR( 0.5925D, 1.67197D, 0.8D ) < TOUCHING_THRESHOLD )
                                || ( distToFIR( 0.615D, 1.87497D, 0.69D ) < TOUCHING_THRESHOLD )
                                || ( distToFIR( 0.5925D, 1.79197D, 0.8D ) < TOUCHING_THRESHOLD )
                                || ( distToFIR( 0.5925D, 1.79197D, 0.8D ) < TOUCHING_THRESHOLD )
                                || ( distToFIR( 0.5925D, 1.79197D, 0.8D ) < TOUCHING_THRESHOLD )
                                || ( distToFIR( 0.5925D, 1.79197D, 0.8D ) < TOUCHING_THRESHOLD )
                                || ( distToFIR( 0.5925D, 2.08197D, 0.8D ) < TOUCHING_THRESHOLD ) )
                        {
                            outputData.setElement( newRow, "handAtOvenHandle",
                                    "true" );
                            outputData.setElement( newRow, "rightHandAt",
                                    "OvenHandle" );
                        }
                        else
                        {
                            outputData.setElement( newRow, "handAtOvenHandle",
                                    "false" );
                        }

                        // Same left-first pattern: if both hand points are within range, only
                        // leftHandAt is set for cupboard0 and rightHandAt keeps its earlier value.
                        if( distToFIL( 0.365D, 3.3945D, 1.77D ) < TOUCHING_THRESHOLD )
                        {
                            outputData.setElement( newRow, "handAtCupboard0",
                                    "true" );
                            outputData.setElement( newRow, "leftHandAt",
                                    "cupboard0" );
                        }
                        else if( distToFIR( 0.365D, 3.3945D, 1.77D ) < TOUCHING_THRESHOLD )
                        {
                            outputData.setElement( newRow, "handAtCupboard0",
                                    "true" );
                            outputData.setElement( newRow, "rightHandAt",
                                    "cupboard0" );
                        }
                        else
                        {
                            outputData.setElement( newRow, "handAtCupboard0",
                                    "false" );
                        }

                        // Same pattern for cupboard1, at a reference point that differs from
                        // cupboard0 only in its second coordinate.
                        if( distToFIL( 0.365D, 3.16193D, 1.77D ) < TOUCHING_THRESHOLD )
                        {
                            outputData.setElement( newRow, "handAtCupboard1",
                                    "true" );
                            outputData.setElement( newRow, "leftHandAt",
                                    "cupboard1" );
                        }
                        else if( distToFIR( 0.365D, 3.16193D, 1.77D ) < TOUCHING_THRESHOLD )
                        {
                            outputData.setElement( newRow, "handAtCupboard1",
                                    "true" );
                            outputData.setElement( newRow, "rightHandAt",
                                    "cupboard1" );
                        }
                        else
                        {
                            outputData.setElement( newRow, "handAtCupboard1",
                                    "false" );
                        }

                        if( distToFIL( 0.365D, 2.56374D, 1.77D ) < TOUCHING_THRESHOLD )
                        {
                            outputData.setElement( newRow, "handAtCupboard2",
                                    "true" );
                            outputData.setElement( newRow, "leftHandAt",
                                    "cupboard2" );
                        }
                        else if( distToFIR( 0.365D, 2.56374D, 1.77D ) < TOUCHING_THRESHOLD )
                        {
                            outputData.setElement( newRow, "handAtCupboard2",
                                    "true" );
                            outputData.setElement( newRow, "rightHandAt",
                                    "cupboard2" );
                        }
                        else
                        {
                            outputData.setElement( newRow, "handAtCupboard2",
                                    "false" );
                        }

                        if( distToFIL( 0.365D, 2.06697D, 2.05D ) < TOUCHING_THRESHOLD )
                        {
                            outputData.setElement( newRow, "handAtCupboard3",
                                    "true" );
                            outputData.setElement( newRow, "leftHandAt",
                                    "cupboard3" );
                        }
                        else if( distToFIR( 0.365D, 2.06697D, 2.05D ) < TOUCHING_THRESHOLD )
                        {
                            outputData.setElement( newRow, "handAtCupboard3",
                                    "true" );
                            outputData.setElement( newRow, "rightHandAt",
                                    "cupboard3" );
                        }
                        else
                        {
                            outputData.setElement( newRow, "handAtCupboard3",
                                    "false" );
                        }

                        // cupboard4 counts as touched when the hand point is near either of its
                        // two reference points.
                        if( ( distToFIL( 0.605D, 2.56374D, 0.685D ) < TOUCHING_THRESHOLD )
                                || ( distToFIL( 0.605D, 2.42074D, 0.83D ) < TOUCHING_THRESHOLD ) )
                        {
                            outputData.setElement( newRow, "handAtCupboard4",
                                    "true" );
                            outputData.setElement( newRow, "leftHandAt",
                                    "cupboard4" );
                        }
                        else if( ( distToFIR( 0.605D, 2.56374D, 0.685D ) < TOUCHING_THRESHOLD )
                                || ( distToFIR( 0.605D, 2.42074D, 0.83D ) < TOUCHING_THRESHOLD ) )
                        {
                            outputData.setElement( newRow, "handAtCupboard4",
                                    "true" );
                            outputData.setElement( newRow, "rightHandAt",
                                    "cupboard4" );
                        }
                        else
                        {
                            outputData.setElement( newRow, "handAtCupboard4",
                                    "false" );
                        }

                        if( distToFIL( 0.605D, 3.3945D, 0.685D ) < TOUCHING_THRESHOLD )
                        {
                            outputData.setElement( newRow, "handAtCupboard5",
                                    "true" );
                            outputData.setElement( newRow, "leftHandAt",
                                    "cupboard5" );
                        }
                        else if( distToFIR( 0.605D, 3.3945D, 0.685D ) < TOUCHING_THRESHOLD )
                        {
                            outputData.setElement( newRow, "handAtCupboard5",
                                    "true" );
                            outputData.setElement( newRow, "rightHandAt",
                                    "cupboard5" );
                        }
                        else
                        {
                            outputData.setElement( newRow, "handAtCupboard5",
                                    "false" );
                        }

                        // Same left-then-right pattern for the dishwasher reference point.
                        if( distToFIL( 0.5925D, 2.78193D, 0.8D ) < TOUCHING_THRESHOLD )
                        {
                            outputData.setElement( newRow, "handAtDishwasher",
                                    "true" );
                            outputData.setElement( newRow, "leftHandAt",
                                    "dishwasher" );
                        }
                        else if( distToFIR( 0.5925D, 2.78193D, 0.8D ) < TOUCHING_THRESHOLD )
                        {
                            outputData.setElement( newRow, "handAtDishwasher",
                                    "true" );
                            outputData.setElement( newRow, "rightHandAt",
                                    "dishwasher" );
                        }
                        else
                        {
                            outputData.setElement( newRow, "handAtDishwasher",
                                    "false" );
                        }

                        // The cabinet is checked last, so a cabinet match overrides any site
                        // recorded earlier in leftHandAt or rightHandAt for this row.
                        if( ( distToFIL( 0.605D, 1.47706D, 0.83D ) < TOUCHING_THRESHOLD )
                                || ( distToFIL( 0.605D, 1.47706D, 1.39D ) < TOUCHING_THRESHOLD )
                                || ( distToFIL( 0.605D, 1.29006D, 1.82D ) < TOUCHING_THRESHOLD ) )
                        {
                            outputData.setElement( newRow, "handAtCabinet",
                                    "true" );
                            outputData.setElement( newRow, "leftHandAt",
                                    "cabinet" );
                        }
                        else if( ( distToFIR( 0.605D, 1.47706D, 0.83D ) < TOUCHING_THRESHOLD )
                                || ( distToFIR( 0.605D, 1.47706D, 1.39D ) < TOUCHING_THRESHOLD )
                                || ( distToFIR( 0.605D, 1.29006D, 1.82D ) < TOUCHING_THRESHOLD ) )
                        {
                            outputData.setElement( newRow, "handAtCabinet",
                                    "true" );
                            outputData.setElement( newRow, "rightHandAt",
                                    "cabinet" );
                        }
                        else
                        {
                            outputData.setElement( newRow, "handAtCabinet",
                                    "false" );
                        }

                        // ### MARK DOOR & MANIP EVENTS ###
                        outputData.setElement( newRow, "time", Double.valueOf(
                                getValue( "time", group, row ).toString() ) );

                        // Gives the most recent open_<name> event strictly before this row's time,
                        // or "null" when none exists or the latest event is a close.
                        outputData.setElement( newRow, "doors",
                                findMatchingDoorEvent(
                                        doorEvents,
                                        Double.valueOf( getValue( "time",
                                                group, row ).toString() )
                                                .doubleValue() ) );

                        // Gives the most recent manipulation event strictly before this row's time
                        // if it starts with "PICK", otherwise "null".
                        outputData.setElement(
                                newRow,
                                "carrying",
                                findManipEvents(
                                        manipEvents,
                                        Double.valueOf( getValue( "time",
                                                group, row ).toString() )
                                                .doubleValue() ) );

                        // The three text columns are copied through using their string forms.
                        outputData.setElement( newRow, "lefthand", getValue(
                                "lefthand", group, row ).toString() );
                        outputData.setElement( newRow, "righthand", getValue(
                                "righthand", group, row ).toString() );
                        outputData.setElement( newRow, "trunk", getValue(
                                "trunk", group, row ).toString() );

                        // set context
                        outputData.setContext( getContext( group, row ) );
                    }
                }

                // The second pass writes the smoothed lists back by row index from 0. Because the
                // lists hold one entry per added row and smooth keeps the length for four or more
                // entries, index i lines up with output row i.
                int newRow = 0;
                for( double[] comp : smooth( firVel ) )
                {
                    outputData.setElement( newRow, "FIRXvel",
                            Double.valueOf( comp[0] ) );
                    outputData.setElement( newRow, "FIRYvel",
                            Double.valueOf( comp[1] ) );
                    outputData.setElement( newRow, "FIRZvel",
                            Double.valueOf( comp[2] ) );
                    outputData.setElement( newRow, "FIRnormvel",
                            Double.valueOf( comp[3] ) );

                    // Compares the smoothed raw norm with 0.35. Unlike BEC, the FIR velocity
                    // columns themselves stay unscaled.
                    if( comp[3] > VELOCITY_THRESHOLD / 100.0D )
                    {
                        outputData.setElement( newRow, "aboveFIRVelThreshold",
                                "true" );
                    }
                    else
                    {
                        outputData.setElement( newRow, "aboveFIRVelThreshold",
                                "false" );
                    }

                    newRow++;
                }

                // Reset to 0 so the FIL pass starts again at the first output row.
                newRow = 0;
                for( double[] comp : smooth( filVel ) )
                {
                    outputData.setElement( newRow, "FILXvel",
                            Double.valueOf( comp[0] ) );
                    outputData.setElement( newRow, "FILYvel",
                            Double.valueOf( comp[1] ) );
                    outputData.setElement( newRow, "FILZvel",
                            Double.valueOf( comp[2] ) );
                    outputData.setElement( newRow, "FILnormvel",
                            Double.valueOf( comp[3] ) );

                    if( comp[3] > VELOCITY_THRESHOLD / 100.0D )
                    {
                        outputData.setElement( newRow, "aboveFILVelThreshold",
                                "true" );
                    }
                    else
                    {
                        outputData.setElement( newRow, "aboveFILVelThreshold",
                                "false" );
                    }

                    newRow++;
                }

                newRow = 0;
                // Acceleration goes through the five-point median filter twice, which suppresses
                // isolated spikes that one pass would leave behind.
                for( double[] comp : smooth( smooth( firAcc ) ) )
                {
                    outputData.setElement( newRow, "FIRXacc",
                            Double.valueOf( comp[0] ) );
                    outputData.setElement( newRow, "FIRYacc",
                            Double.valueOf( comp[1] ) );
                    outputData.setElement( newRow, "FIRZacc",
                            Double.valueOf( comp[2] ) );
                    outputData.setElement( newRow, "FIRnormacc",
                            Double.valueOf( comp[3] ) );

                    newRow++;
                }

                newRow = 0;
                // Same double median filtering for the fil accelerations.
                for( double[] comp : smooth( smooth( filAcc ) ) )
                {
                    outputData.setElement( newRow, "FILXacc",
                            Double.valueOf( comp[0] ) );
                    outputData.setElement( newRow, "FILYacc",
                            Double.valueOf( comp[1] ) );
                    outputData.setElement( newRow, "FILZacc",
                            Double.valueOf( comp[2] ) );
                    outputData.setElement( newRow, "FILnormacc",
                            Double.valueOf( comp[3] ) );

                    newRow++;
                }

            }
        }
        catch( Exception e )
        {
            // Any exception in the pass (unparsable number, unmapped joint, too few rows for
            // smooth) ends it here; rows already added stay, but later rows and any second-pass
            // columns not yet written stay unset.
            e.printStackTrace();
        }
    }

    /**
     * Euclidean distance from (x, y, z) to the current row's fil point. filx, fily and filz must
     * be in jointPositions, or unboxing null throws. Example: (1, 2, 2) against a point at the
     * origin gives 3.
     */
    double distToFIL( double x, double y, double z )
    {
        double xDist = x - jointPositions.get( "filx" ).floatValue();
        double yDist = y - jointPositions.get( "fily" ).floatValue();
        double zDist = z - jointPositions.get( "filz" ).floatValue();

        return Math.sqrt( xDist * xDist + yDist * yDist + zDist * zDist );
    }

    /**
     * Same computation against the current row's fir point.
     */
    double distToFIR( double x, double y, double z )
    {
        double xDist = x - jointPositions.get( "firx" ).floatValue();
        double yDist = y - jointPositions.get( "firy" ).floatValue();
        double zDist = z - jointPositions.get( "firz" ).floatValue();

        return Math.sqrt( xDist * xDist + yDist * yDist + zDist * zDist );
    }

    // 5-point median filter per component; the first and last two entries are copied unchanged
    ArrayList<double[]> smooth( ArrayList<double[]> in )
    {
        // Needs at least two entries, or in.get throws IndexOutOfBoundsException. Inputs of two or
        // three entries produce four outputs; four or more give an output of the same length. Edge
        // entries are the same array objects as the input, not copies.
        ArrayList<double[]> out = new ArrayList<double[]>();

        out.add( in.get( 0 ) );
        out.add( in.get( 1 ) );

        // Each centre i uses the window i-2..i+2, which the loop bounds keep inside the list, and
        // each of the four components is filtered on its own.
        for( int i = 2; i < in.size() - 2; i++ )
        {
            double[] median = new double[4];
            for( int j = 0; j < 4; j++ )
            {
                ArrayList<Double> src = new ArrayList<Double>();
                src.add( Double.valueOf( in.get( i - 2 )[j] ) );
                src.add( Double.valueOf( in.get( i - 1 )[j] ) );
                src.add( Double.valueOf( in.get( i - 0 )[j] ) );
                src.add( Double.valueOf( in.get( i + 1 )[j] ) );
                src.add( Double.valueOf( in.get( i + 2 )[j] ) );

                // After sorting five values, index 2 is the median. Example: 3, 1, 5, 2, 4 sorts
                // to 1, 2, 3, 4, 5, giving 3.
                Collections.sort( src );

                median[j] = src.get( 2 ).doubleValue();
            }
            out.add( median );
        }

        out.add( in.get( in.size() - 2 ) );
        out.add( in.get( in.size() - 1 ) );

        return out;
    }

    /**
     * Returns whichever of the three values lies between the other two. Example: pre 3, cur 1,
     * post 2 fails the first five tests and returns post = 2. When no strict ordering test
     * matches, as with ties, cur is returned.
     */
    double median( double pre, double cur, double post )
    {
        if( ( cur < pre ) && ( cur >= post ) ) return cur;
        if( ( cur > pre ) && ( cur <= post ) ) return cur;
        if( ( pre > cur ) && ( pre <= post ) ) return pre;
        if( ( pre < cur ) && ( pre >= post ) ) return pre;
        if( ( post > pre ) && ( post <= cur ) ) return post;
        if( ( post < pre ) && ( post >= cur ) ) return post;

        return cur;
    }

    /**
     * Returns {dx/dt, dy/dt, dz/dt, norm} built from the first three components of cur and prev.
     * Example: cur (3, 4, 0), prev (0, 0, 0), timeDiff 1 give (3, 4, 0, 5). A zero timeDiff gives
     * infinite or NaN components.
     */
    double[] d_dt( double timeDiff, double[] cur, double[] prev )
    {
        double[] res = new double[4];

        res[0] = ( cur[0] - prev[0] ) / timeDiff;
        res[1] = ( cur[1] - prev[1] ) / timeDiff;
        res[2] = ( cur[2] - prev[2] ) / timeDiff;
        res[3] = Math.sqrt( res[0] * res[0] + res[1] * res[1] + res[2]
                * res[2] );

        return res;
    }

    /**
     * Returns the Euclidean norm of the three values, signed by whether cur is positive. Example:
     * pre 1, cur 2, post 2 gives 3; with cur -2 it gives -3, and a cur of 0 also takes the
     * negative sign.
     */
    double mean( double pre, double cur, double post )
    {
        if( cur > 0 ) return Math.sqrt( cur * cur + pre * pre + post * post );

        return ( -1 * Math.sqrt( cur * cur + pre * pre + post * post ) );
    }

    /**
     * Scans every event time for the closest one strictly before currentTime, then returns its
     * text only when it starts with "open". Example: events 1.0 -> "open_d" and 3.0 -> "close_d"
     * give "open_d" at time 2.0 and "null" at time 4.0.
     */
    String findMatchingDoorEvent( HashMap<Double, String> doorEvents,
            double currentTime )
    {
        Set<Double> doorTimes = doorEvents.keySet();

        String state = "null";
        double lastEvent = -1;
        // The starting gap of 1e10 means any event further back than that is never chosen.
        double distToLastEvent = 10000000000.0D;
        for( double doorTime : doorTimes )
        {
            // A strict comparison, so an event stamped exactly at currentTime does not count until
            // a later row.
            if( currentTime - doorTime > 0.0D )
            {
                if( currentTime - doorTime < distToLastEvent )
                {
                    lastEvent = doorTime;
                    distToLastEvent = currentTime - doorTime;
                }
            }
        }

        // -1 marks that no earlier event was found, which leaves the result "null".
        if( lastEvent != -1 )
        {
            if( doorEvents.get( Double.valueOf( lastEvent ) ).startsWith( "open" ) )
            {
                state = doorEvents.get( Double.valueOf( lastEvent ) );
            }
        }

        return state;
    }

    /**
     * Same nearest-earlier search as findMatchingDoorEvent, but it returns the event text only
     * when it starts with "PICK". Example: 5.0 -> "PICK_X" and 8.0 -> "PLACE_X" give "PICK_X" at
     * 6.0 and "null" at 9.0.
     */
    String findManipEvents( HashMap<Double, String> manipEvents,
            double currentTime )
    {
        Set<Double> manipTimes = manipEvents.keySet();

        String state = "null";
        double lastEvent = -1;
        double distToLastEvent = 10000000000.0D;
        for( double manipTime : manipTimes )
        {
            if( currentTime - manipTime > 0 )
            {
                if( currentTime - manipTime < distToLastEvent )
                {
                    lastEvent = manipTime;
                    distToLastEvent = currentTime - manipTime;
                }
            }
        }

        if( lastEvent != -1 )
        {
            // lastEvent is autoboxed to Double for the lookup; it is one of the map's own keys, so
            // the get finds the entry.
            if( manipEvents.get( lastEvent ).startsWith( "PICK" ) )
            {
                state = manipEvents.get( lastEvent );
            }
        }

        return state;
    }
}
