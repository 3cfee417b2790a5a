/*
 * Builds a RuleSet from the 14 weather instances in WEATHER and checks its rules. Every instance
 * must be covered by exactly one rule whose distribution favours the instance's class, and
 * classifyInstance must agree. After sorting, the rules must read as the expected HTML lines.
 */
package weka.classifiers.trees;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Arrays;

import org.junit.Test;

import weka.classifiers.trees.j48.Rule;
import weka.core.Instance;
import weka.core.Instances;

public class RuleSetTest {

	private static final String WEATHER = "@relation weather\n"
			+ "@attribute outlook {sunny, overcast, rainy}\n"
			+ "@attribute temperature {hot, mild, cool}\n"
			+ "@attribute humidity {high, normal}\n"
			+ "@attribute windy {TRUE, FALSE}\n"
			+ "@attribute play {yes, no}\n"
			+ "@data\n"
			+ "sunny,hot,high,FALSE,no\n" + "sunny,hot,high,TRUE,no\n"
			+ "overcast,hot,high,FALSE,yes\n" + "rainy,mild,high,FALSE,yes\n"
			+ "rainy,cool,normal,FALSE,yes\n" + "rainy,cool,normal,TRUE,no\n"
			+ "overcast,cool,normal,TRUE,yes\n" + "sunny,mild,high,FALSE,no\n"
			+ "sunny,cool,normal,FALSE,yes\n" + "rainy,mild,normal,FALSE,yes\n"
			+ "sunny,mild,normal,TRUE,yes\n" + "overcast,mild,high,TRUE,yes\n"
			+ "overcast,hot,normal,FALSE,yes\n" + "rainy,mild,high,TRUE,no\n";

	@Test
	public void rulesClassifyTheTrainingData() throws Exception {
		Instances data = new Instances(new StringReader(WEATHER));
		// The last attribute, play, is the class, and its values yes and no have indices 0 and 1.
		data.setClassIndex(data.numAttributes() - 1);
		RuleSet rs = new RuleSet();
		rs.buildClassifier(data);
		Rule[] rules = rs.getRules();

		// every instance is covered by exactly one rule, which predicts its class
		for (int i = 0; i < data.numInstances(); i++) {
			Instance inst = data.instance(i);
			int covering = 0;
			for (Rule r : rules)
				if (r.covers(inst)) {
					covering++;
					double[] dist = r.distribution();
					// The predicted class is 0 when dist[0] is greater than dist[1], otherwise 1,
					// so a tie counts as no; it must equal the class value exactly.
					assertEquals(inst.classValue(), dist[0] > dist[1] ? 0 : 1, 0);
				}
			assertEquals(1, covering);
			assertEquals(inst.classValue(), rs.classifyInstance(inst), 0);
		}

		// as RuleFrame shows them: sorted by class, then by covered instances
		Arrays.sort(rules);
		assertEquals("play", rules[0].getClassAttribute());
		// Rules 2 and 4 are counted here but are not checked by text.
		assertEquals(5, rules.length);
		assertEquals("<B>IF</B> outlook = overcast <B>THEN</B> play = yes (4.0)<BR>",
				rules[0].toHTML());
		assertEquals("<B>IF</B> outlook = rainy <B>AND</B> windy = FALSE <B>THEN</B> play = yes (3.0)<BR>",
				rules[1].toHTML());
		assertEquals("<B>IF</B> outlook = sunny <B>AND</B> humidity = high <B>THEN</B> play = no (3.0)<BR>",
				rules[3].toHTML());
	}
}
