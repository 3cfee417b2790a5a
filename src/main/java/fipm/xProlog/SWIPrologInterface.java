package fipm.xProlog;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.query.QueryExecutionError;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.Query;
import jpl.fli.Prolog;

/**
 * This class is the interface between Prolog engine and the knowledge base.
 */
public class SWIPrologInterface {

    /**
     * stores the translation of premise labels to prolog list identifiers.
     */
    static Hashtable<String, String> listNames;

    /**
     * stores the translation of premise labels to propconc identifiers.
     */
    static Hashtable<String, String> propConcNames;

    static Pattern listPattern;

    static Pattern propConcPattern;

    static {
        listNames = new Hashtable<String, String>();
        propConcNames = new Hashtable<String, String>();
        // Placeholders have the form @list:NAME@ and @propconc:NAME@; NAME runs to the next '@',
        // so it cannot contain '@'.
        listPattern = Pattern.compile("@list:([^@]*)@");
        propConcPattern = Pattern.compile("@propconc:([^@]*)@");

        /*
         * These two next statements remove the option to generate signal
         * handlers and tell swi prolog to provide more memory to prolog
         * programs.
         */
        try {
            // Runs in the static initializer, before this class creates any Query, so the extra
            // "--no-signals" flag joins the engine's start arguments. A failure here is only
            // printed and the class still loads.
            Vector<String> args = new Vector<String>(Arrays.asList(Prolog.get_default_init_args()));
            args.add("--no-signals");
            Prolog.set_default_init_args(args.toArray(new String[0]));
            String[] argArr = Prolog.get_default_init_args();
            for (String arg : argArr) {
                System.out.println(arg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Vector<String> modules;

    static HashMap<String, Vector<String>> modulePredicates = new HashMap<String, Vector<String>>();

    /**
     * This method asserts the specified set of premises in the prolog
     * knowledge base.
     * 
     * @param premises
     *            the prolog premises, one per element
     * @return the assert ids of the asserted premises, keyed by premise
     * @throws AssertionFailedException
     *             The prolog assertion failed.
     */
    protected static HashMap<String, Integer> assertPremises(String[] premises) throws AssertionFailedException {
        HashMap<String, Integer> assertIds = new HashMap<String, Integer>();
        for (int i = 0; i < premises.length; i++) {
            try {
                {
                    String premise = premises[i].trim();
                    // substitute all placeholders with actual prolog objects
                    Matcher m = listPattern.matcher(premise);
                    while (m.find()) {
                        // The matcher is rebuilt after each replacement because the string has
                        // changed. An unregistered label gives null, and replaceFirst then throws,
                        // which the outer catch turns into a rollback.
                        premise = m.replaceFirst(listNames.get(m.group(1)));
                        m = listPattern.matcher(premise);
                    }
                    m = propConcPattern.matcher(premise);
                    while (m.find()) {
                        premise = m.replaceFirst(propConcNames.get(m.group(1)));
                        m = propConcPattern.matcher(premise);
                    }
                    // retractPremises retracts the premise as asserted
                    premises[i] = premise;

                    // Blank lines, such as those from splitting an empty premise, are skipped and
                    // never asserted.
                    if (premise.length() == 0) {
                        continue;
                    } else if (premise.startsWith("@rdf@(")) {
                        // "@rdf@" is 5 characters long. For "@rdf@(a,b,c)" this builds
                        // "expand_goal((rdf_assert(a,b,c,owlplasserts)),_9), call(_9)": the last
                        // ')' is dropped so the graph becomes the final argument.
                        int braceIdx = premise.lastIndexOf(')');
                        String queryString = "expand_goal((" + "rdf_assert" + premise.substring(5, braceIdx) + ","
                                + "owlplasserts)),_9), call(_9)";
                        System.out.println(queryString);
                        Query q = new Query(queryString);
                        q.oneSolution();
                    } else if (premise.startsWith("@rdflist:")) {
                        // "@rdflist:" holds '@' only at index 0, so searching from 7 finds the '@'
                        // that closes the name. For "@rdflist:L1@(a,b)" the name is "L1" and the
                        // arguments are "(a,b".
                        int atIndex = premise.indexOf('@', 7);
                        String listName = premise.substring("@rdflist:".length(), atIndex);
                        int braceIndex = premise.lastIndexOf(')');
                        String queryString = "rdf_db:rdf_expand_arg(t,(" + "rdfs:rdfs_assert_list"
                                + premise.substring(atIndex + 1, braceIndex) + ", AssertName, owlplasserts)),_9), call(_9)";
                        System.out.println(queryString);
                        Query q = new Query(queryString);
                        Hashtable rdfListNameTable = q.oneSolution();
                        String name = rdfListNameTable.get("AssertName").toString();
                        // The asserted list's name is stored so later @list:L1@ placeholders
                        // resolve to it.
                        listNames.put(listName, name);
                    } else if (premise.startsWith("@rdfpropconc:")) {
                        int atIndex = premise.indexOf('@', 7);
                        String listName = premise.substring("@rdfpropconc:".length(), atIndex);
                        int braceIndex = premise.lastIndexOf(')');
                        String queryString = "rdf_db:rdf_expand_arg(t,("
                                + "rdfs_computable:rdfs_assert_prop_conc" + premise.substring(atIndex + 1, braceIndex)
                                + ", AssertName, owlplasserts)),_9), call(_9)";
                        System.out.println(queryString);
                        Query q = new Query(queryString);
                        Hashtable rdfPropConcNameTable = q.oneSolution();
                        String name = rdfPropConcNameTable.get("AssertName").toString();
                        propConcNames.put(listName, name);
                    } else {
                        String queryString;
                        // A clause containing ":-" is a rule and goes through term expansion.
                        // Anything else is expanded as a goal.
                        if (premise.indexOf(":-") >= 0) {
                            // rules are expanded as terms
                            queryString = "expand_term((" + premise + "), _9), assert(_9)";
                        } else
                            queryString = "expand_goal((" + premise + "), _9), assert(_9)";
                        System.out.println(queryString);
                        Query q = new Query(queryString);
                        Hashtable solution = q.oneSolution();

                        try {
                            // Only a premise that binds AssertID gets an id. Otherwise the lookup
                            // throws, the catch ignores it, and retractPremises later removes the
                            // premise by retract instead of erase.
                            assertIds.put(premise, Integer.parseInt(solution.get("AssertID").toString()));
                        } catch (Exception e) {
                            // exception is okay means premise is no assert...
                        }
                    }
                }
            } catch (Exception e) {
                // Only the premises before index i are rolled back. They already hold their
                // substituted text, so the rollback matches what was asserted.
                String[] retractPremises = Arrays.asList(premises).subList(0, i).toArray(new String[0]);
                retractPremises(retractPremises, assertIds);
                throw new AssertionFailedException("The prolog assertion \"" + premises[i] + "\" failed", e);
            }
        }
        return assertIds;
    }

    /**
     * Remove all premises that have been added to this kb.
     * 
     * @param premises
     * @param assertIds
     */
    protected static void retractPremises(String[] premises, HashMap<String, Integer> assertIds) {
        // RDF premises are not retracted one by one. One rdf_retractall clears the whole
        // owlplasserts graph after the loop.
        boolean retractRdfs = false;
        for (int i = 0; i < premises.length; ++i) {
            String premise = premises[i].trim();
            try {
                if (premise.length() == 0) {
                    continue;
                } else if (premise.startsWith("@rdf")) {
                    retractRdfs = true;
                } else if (assertIds.containsKey(premises[i].trim())) {
                    new Query("erase(" + assertIds.get(premises[i].trim()) + ")").oneSolution();
                } else if (premises[i].contains(":-")) {
                    new Query("expand_term((" + premises[i] + "),_9), retract(_9)").oneSolution();
                } else {
                    new Query("expand_goal((" + premises[i] + "),_9), retract(_9)").oneSolution();
                }
            } catch (Exception e) {
                System.err.println("SWIPrologInterface.retractPremises: Cannot retract premise \n\t\"" + premises[i]
                        + "\"\ndue to ");
                e.printStackTrace();
            }
        }
        if (retractRdfs) {
            try {
                new Query("rdf_retractall(_,_,_," + "owlplasserts)").oneSolution();
            } catch (Exception e) {
                System.err.println("SWIPrologInterface.retractPremises: Cannot retract rdf premises due to\n");
                e.printStackTrace();
            }
        }
    }

    /**
     * This method executes the specified prolog query. After execution the
     * result is transformed into a query result.
     * 
     * @param query
     *            Prolog query.
     * @param plFile
     *            prolog file to load before executing, or empty string.
     * @return query result containing the results of the query.
     */
    public static QueryResult executeQuery(String query, String plFile) {
        return executeQuery(query, "", false, plFile);
    }

    public static QueryResult executeQuery(String query, boolean trace, String plFile) {
        return executeQuery(query, "", trace, plFile);
    }

    public static QueryResult executeQuery(String query, String premise, boolean trace) {
        return executeQuery(query, premise, trace, "");
    }

    /**
     * This method executes the specified prolog query. After execution the
     * result is transformed into a query result.
     * 
     * @param query
     *            Prolog query.
     * @param premise
     *            premises asserted before and retracted after the query.
     * @param trace
     *            whether to run the query in trace mode.
     * @param plFile
     *            prolog file to load before executing, or empty string.
     * @return query result containing the results of the query.
     */
    public static QueryResult executeQuery(String query, String premise, boolean trace, String plFile) {
        // ensure_loaded loads the file only if it is not already loaded.
        if (!plFile.equals("")) {
            new Query("ensure_loaded('" + plFile + "')").oneSolution();
        }
        // One premise per line. An empty premise yields a single empty element, which is skipped.
        String[] premises = premise.split("\n");
        HashMap<String, Integer> assertNos;
        try {
            // On failure, assertPremises has already retracted the earlier premises.
            assertNos = assertPremises(premises);
        } catch (AssertionFailedException e) {
            throw new QueryExecutionError(e, "Check your premise for errors!");
        }
        
        HashMap<String, Vector<Object>> result = new HashMap<String, Vector<Object>>();
        Hashtable[] solutions;
        try {
            // substitute all placeholders with actual prolog objects
            Matcher m = listPattern.matcher(query);
            while (m.find()) {
                query = m.replaceFirst(listNames.get(m.group(1)));
                m = listPattern.matcher(query);
            }
            m = propConcPattern.matcher(query);
            while (m.find()) {
                query = m.replaceFirst(propConcNames.get(m.group(1)));
                m = propConcPattern.matcher(query);
            }
            
            Query q = new Query(((trace) ? "trace, " : "") + "expand_goal((" + query + "),_9), call(_9)");

            // A failing query and a ground query that succeeds without bindings both return a
            // result with no columns.
            if (!q.hasMoreSolutions()) {
                return generateQueryResult(result);
            }
            Hashtable oneSolution = q.nextSolution();
            if (oneSolution.isEmpty()) {
                q.rewind();
                return generateQueryResult(result);
            }

            // rewind closes the open query so allSolutions can run it again from the start. The
            // goal therefore executes twice, and any side effects in it happen twice.
            q.rewind();

            solutions = q.allSolutions();
        } finally {
            // Runs even when the query throws, so the premises never outlive this call.
            retractPremises(premises, assertNos);
        }
        // substitute all variables by their solution
        for (Object key : solutions[0].keySet()) {
            result.put(key.toString(), new Vector<Object>());
        }
        for (int i = 0; i < solutions.length; ++i) {
            Hashtable solution = solutions[i];
            for (Object key : solution.keySet()) {
                String keyStr = key.toString();
                if (!result.containsKey(keyStr)) {
                    Vector<Object> resultVector = new Vector<Object>();
                    resultVector.add(i, solution.get(key).toString());
                    result.put(keyStr, resultVector);
                }
                Vector<Object> resultVector = result.get(keyStr);
                // Values are stored at the solution's index, so row i of each column comes from
                // solution i.
                resultVector.add(i, solution.get(key).toString());
            }
        }
        return generateQueryResult(result);
    }

    /**
     * This method determines the common OWL type of the specified
     * individuals.
     * 
     * @param values
     *            the individuals
     * @return the common type, or owl:Thing if none was found.
     */
    public static String getOWLType(List<? extends String> values) {
        // setof(DType, BA^Types^(member(OBJ, [ir86460,ir86463]),setof(Type,
        // rdfs_instance_of(OBJ, Type), Types),
        // rdfs_computable:most_specific_class(Types, DType)), DTypes),
        // rdf_common_ancestor(DTypes, CType)
        String queryString = 
        		"setof(DType, BA^Types^(member(OBJ, " + getPrologListString(values)
        		+ "), " + "setof(Type, rdfs_instance_of(OBJ, Type), Types), "
        		+ "rdfs_computable:most_specific_class(Types, DType)), "
        		+ "DTypes), rdf_common_ancestor(DTypes, CType)";
        System.out.println(queryString);
        Query q = new Query(queryString);
        if (!q.hasMoreSolutions()) {
            return "owl:Thing";
        }
        Hashtable solution = q.nextSolution();
        q.rewind();
        if (solution.isEmpty() || !solution.containsKey("CType"))
            return "owl:Thing";
        else
            return solution.get("CType").toString();
    }

	/**
     * This method builds a prolog list from the specified elements.
     * 
     * @param elements
     *            the list elements
     * @return the prolog list as a String.
     */
    public static String getPrologListString(List<? extends String> elements) {
        StringBuffer result = new StringBuffer("[");
        for (String elem : elements) {
            result.append(elem).append(",");
        }
        // The trailing comma is overwritten with ']': ["a","b"] gives "[a,b]", and an empty list
        // gives "[]".
        if (elements.isEmpty())
            result.append(']');
        else
            result.setCharAt(result.length() - 1, ']');
        return result.toString();
    }

    /**
     * This method returns all the modules that are loaded in the prolog
     * environment.
     * 
     * @return the names of all the loaded modules as a Vector of Strings.
     */
    public static Vector<String> getPrologModules() {
        // Computed once and cached. Modules loaded later are not listed, and callers receive a
        // copy.
        if (modules == null) {
            Vector<String> result = new Vector<String>();
            Query q = new Query("current_module(M)");
            for (Hashtable solution : q.allSolutions()) {
                result.add(solution.get("M").toString());
            }
            modules = result;
            Collections.sort(modules);
        }
        return new Vector<String>(modules);
    }

    /**
     * This method returns the predicates provided by a specified prolog module.
     * 
     * @param module
     *            the name of the prolog module.
     * @return the predicates of the module as a Vector of Strings. Will not
     *         include the arity of the predicate.
     */
    public static Vector<String> getPrologModulePredicates(String module) {
        if (!modulePredicates.containsKey(module)) {
            Vector<String> result = new Vector<String>();
            // The module name is inserted unquoted. The result is cached per module, and the
            // cached vector itself is returned.
            Query q = new Query("export_list(" + module + ", _List), member(P, _List)");

            for (Hashtable solution : q.allSolutions()) {
                result.add(solution.get("P").toString());
            }
            Collections.sort(result);
            modulePredicates.put(module, result);
        }
        return modulePredicates.get(module);
    }

    /**
     * This function generates a query result from the specified list of
     * instantiations.
     * 
     * @param data
     *            Hashtable containing the instantiations. Each variable is the
     *            key of a list containing the values.
     * @return standardized query result
     */
    private static QueryResult generateQueryResult(HashMap<String, Vector<Object>> data) {
        QueryResult qr = new QueryResult();

        Vector<Signature> sigs = new Vector<Signature>();
        for (String variable : data.keySet()) {
            // Every variable becomes a text column typed owl:Thing, in the map's iteration order.
            sigs.add(new Signature(variable, true, "TXT", "owl:Thing", new String[] { "ANY" }));
        }
        qr.addColumns(sigs);

        // create as many rows as needed for all elements of a list
        for (String variable : data.keySet()) {
            Vector<Object> values = data.get(variable);

            int row = 0;
            boolean createRows = false;
            for (Object value : values) {
                // Rows are created only once a column runs past the current row count, so the
                // longest column sets the row count. A shorter column leaves its lower cells
                // unset.
                if (!createRows && row >= qr.getRowCount())
                    createRows = true;
                if (createRows)
                    qr.addRow(-1);
                qr.setElement(row, variable, value);
                ++row;
            }
        }
        return qr;
    }
}
