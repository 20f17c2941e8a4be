/*
 * Builds one SureCallDecisionRule per category of a Categories template. The constructor reads the
 * category map in insertion order, computes linear rank weights and fixes an impact expression per
 * position: HIGH, MODERATE, LOW, then MODIFIER. createRules parses each category's expressions
 * from the third onward with the snpSift ANTLR grammar and puts the impact condition first with
 * consequent 0. It gives all of a category's conditions one weight, taken from the rank array in
 * reverse so the first category weighs most. getNames reads names that createRules fills, so it
 * must follow createRules.
 */
package com.telvizo.variants.Algorithms;

import ca.mcgill.mcb.pcingola.snpSift.antlr.VcfFilterLexer;
import ca.mcgill.mcb.pcingola.snpSift.antlr.VcfFilterParser;
import ca.mcgill.mcb.pcingola.snpSift.lang.LangFactory;
import ca.mcgill.mcb.pcingola.snpSift.lang.condition.Condition;
import ca.mcgill.mcb.pcingola.vcf.VcfEffect;

import com.telvizo.variants.Algorithms.params.Categories;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.Tree;
import org.apache.log4j.Logger;

public class  SureCallRulesFactory
{

	
	private static Logger  objLogger = Logger .getLogger(SureCallRulesFactory.class.getName());
	private Categories template=null;
	private LinkedHashMap<String,List<String>> categoryExpressions= null;
	private int NumCategories=0;
	private float[] ranks  =null;
	
	String[] aprioriExpressions=null;
	private String[] names=null;
	/**
	 * @return the names
	 */
	public String[] getNames() {
		// Returns a copy with spaces turned into underscores; each name stays null until
		// createRules fills it, and replace on a null entry throws.
		String[] temp = new String[this.names.length];
		for (int i = 0; i < temp.length; i++) 
		{
			temp[i]=names[i].replace(" ", "_");
		}
		return temp;
	}
	/**
	 * @param names the names to set
	 */
	public void setNames(String[] names) {
		this.names = names;
	}
		/**
	 * @param template
	 */
	public SureCallRulesFactory(Categories template)  
	{
		super();
		this.template = template;
		// The keySet order of this LinkedHashMap fixes each category's index, which selects its
		// impact expression and its weight.
		this.categoryExpressions=this.template.getCategories();//populates the categories to which the template adheres
		this.NumCategories= this.categoryExpressions.keySet().size();
		names = new String[NumCategories];
		ranks =this.calcRanks();//get the rankings for the categories
		aprioriExpressions=new String[this.NumCategories];
		//Fill apriori expressions
		for(int i=0;i<this.NumCategories;i++)
		{
			// Index 4 and beyond reuse the MODIFIER expression.
			switch (i) {
			case 0: //HIGH
				aprioriExpressions[i]="EFF[*].IMPACT = 'HIGH'";
				break;
			case 1://MODERATE
				aprioriExpressions[i]="EFF[*].IMPACT = 'MODERATE'";
				break;
			case 2://LOW
				aprioriExpressions[i]="EFF[*].IMPACT = 'LOW'";
				break;
			case 3://MODIFIER
				aprioriExpressions[i]="EFF[*].IMPACT = 'MODIFIER'";
				break;
			default:
				aprioriExpressions[i]="EFF[*].IMPACT = 'MODIFIER'";
				break;
			}
		}
		
		
	}

	/**
	 * @return one decision rule per category, at the category's index
	 */
	public SureCallDecisionRule[] createRules() throws Exception
	{
		SureCallDecisionRule[] rules=new SureCallDecisionRule[this.NumCategories];
		int index;
		for(String category: this.categoryExpressions.keySet())
		{
			
			List<String> expressions = this.categoryExpressions.get(category);
			List<Condition> conditionList= new ArrayList<Condition>();
			List<Integer> conseqList= new ArrayList<Integer>();
			index=this.indexOf(category, categoryExpressions.keySet());
			this.names[index]=category;
			conditionList.add(this.parseExpression(this.aprioriExpressions[index]));
			conseqList.add(0);
			// Entries 0 and 1 of each list are skipped, and the consequent is the list position,
			// so a list of 4 expressions gives consequents {0, 2, 3}. An expression that fails to
			// parse is dropped without any message.
			for(int i=2 ;i<expressions.size();i++)//expressions start from the 3rd entry onwards
			{
				String expression = expressions.get(i);
				try
				{
					conditionList.add(this.parseExpression(expression));
					conseqList.add(i);
				}
				catch(Exception e){;}
			}
		
			if(conditionList.isEmpty())
			{
				throw new Exception("No valid expressions "+" for Category "+category);
			}
			
			
			//create the decision rule and insert into array
			
			Condition[] cond=conditionList.toArray(new Condition[0]);
			Integer[]  cons=conseqList.toArray(new Integer [0]);
			
			SureCallDecisionRule rule  =new SureCallDecisionRule( cond,category,cons);
			float[] weights  = new float[cond.length ];
			for(int i=0;i<weights.length;i++)
			{
				// All conditions of a category share one weight; with 4 categories ranks is {0.1,
				// 0.2, 0.3, 0.4}, so index 0 gets 0.4 and index 3 gets 0.1.
				weights[i]= ranks[ranks.length-index-1];
			}
			rule.setWeights(weights);
			if(index!=-1)
			{
				rules[index]=rule;
			}
		}
		
		return rules;
	}
	
	
	
	
 /**
 * Creates a condition from VcfFilterLexer
 * @param lexer
 * @throws RecognitionException 
 */
private Condition createFromLexer(VcfFilterLexer lexer, boolean addToExprList) throws RecognitionException 
{
	 CommonTokenStream tokens = new CommonTokenStream(lexer);
	 VcfFilterParser expr;
	 expr= new VcfFilterParser(tokens);
	VcfFilterParser.main_return expr_return;	
	expr_return  = expr.main();
	Tree treeMain = expr_return.getTree();
	if( treeMain != null ) 
	{
		// Create condition
		LangFactory langFactory = new LangFactory(new ArrayList<>(), VcfEffect.FormatVersion.FORMAT_3);
		// The tree from main() becomes a Condition through LangFactory; a null tree instead prints
		// an error and returns null.
		return langFactory.conditionFactory(treeMain);
	}
	System.err.println("Can't create expression");
	return null;
}
public Condition parseExpression(String line) throws Exception 
{
	ANTLRStringStream strStream = new ANTLRStringStream(line);
	VcfFilterLexer lexer = new VcfFilterLexer(strStream);
	Condition condition = createFromLexer(lexer, true);
	// A null tree throws, so the catch in createRules drops the expression.
	if( condition == null)
	{
		System.err.println("Fatal error: Cannot build expression tree.");
		throw new Exception("Cannot build expression tree: "+line);
	}
	return condition;
}
private String MakeExprssion(String line)
{
		// Joins the fields after the second comma with no separator: "a,b,c,d" gives "cd", and a
		// line with two or fewer fields gives an empty string.
		String[] reading  = line.split(",");
		String expression="";
		if(reading.length>2)
		{
			for(int i=2;i<reading.length;i++)
			{
				expression+=reading[i];
			}
			
		}
		return expression;
	}

	private int indexOf(String objectName, Set<String> objStringSet)
	{
		int index=-1;
		String[] array = objStringSet.toArray(new String[0]);
		for(int i=0;i<array.length;i++)
		{
			// The comparison ignores case and follows the set's iteration order, so if two names
			// differ only in case the earlier index is returned; -1 means no match.
			if(objectName.equalsIgnoreCase(array[i]))
			{
				return i;
			}
		}
		return index;
	}
	/**
	 * @return the rank weight of each category, summing to 1
	 */
	private float[] calcRanks() 
	{
		float[] ranks= new float[this.NumCategories];
		float sum=0;
		// n(n+1)/2 is the sum of 1..n, so the ranks (i+1)/sum add up to 1: for n = 3 they are 1/6,
		// 2/6 and 3/6.
		sum=(float) NumCategories*(NumCategories+1)/2;
		for(int i=ranks.length-1;i>=0;i--)
		{
			ranks[i]=(float) (i+1)/sum;
		}
		return ranks;
	}
	public static void main(String[] args) 
	{
	}
	/**
	 * @return the template
	 */
	public Categories getTemplate() {
		return template;
	}
	/**
	 * @param template the template to set
	 */
	public void setTemplate(Categories template) {
		this.template = template;
		// names, ranks and aprioriExpressions are rebuilt for the new count, as the constructor
		// builds them.
		this.categoryExpressions =  this.template.getCategories();
		this.NumCategories=this.categoryExpressions.keySet().size();
		// The new factory's names array is all null, so createRules must run again before
		// getNames.
		SureCallRulesFactory fresh = new SureCallRulesFactory(template);
		this.names=fresh.names;
		this.ranks=fresh.ranks;
		this.aprioriExpressions=fresh.aprioriExpressions;
	}

	
	
}
