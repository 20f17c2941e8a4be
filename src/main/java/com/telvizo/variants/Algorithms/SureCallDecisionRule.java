package com.telvizo.variants.Algorithms;

import ca.mcgill.mcb.pcingola.snpSift.lang.condition.Condition;
import ca.mcgill.mcb.pcingola.snpSift.lang.expression.FieldIterator;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

/**
 * Support for weighted average rule evaluation.

   Supports variable number of conditions , but has a multimapping on the consequent.
 * only for  single  consequent, otherwise  not. 
 *
 */
public class SureCallDecisionRule 
{

	private Condition[] antecedants=null;
	/**
	 * One index per antecedent, and Validate requires equal lengths.
	 */
	private Integer [] consequentIndex=null;
	/**
	 * The consequent indices of the last evaluated entry, -1 where its condition failed.
	 */
	private Integer [] heldIndex=null;
	private String consequent=null;
	/**
	 * Parallel to antecedants. The constructor allocates zeros, so every condition scores 0 until
	 * setWeights is called.
	 */
	private float[] weights= null;
	private boolean useWeights=true;
	/**
	 * @param antecedants
	 * @param consequent
	 * @param consequentIndex
	 * @throws Exception 
	 */
	public SureCallDecisionRule(Condition[] antecedants, String consequent,Integer[]consequentIndex) throws Exception {
		super();
		this.antecedants = antecedants;
		this.consequent = consequent;
		this.consequentIndex=consequentIndex;
		// antecedants must be non-null here, because its length is read before Validate runs.
		weights= new float[this.antecedants.length];
		this.Validate();
	}
	public void Validate() throws Exception
	{
		if (antecedants == null || consequentIndex == null || antecedants.length==0 || consequentIndex.length==0 || antecedants.length != consequentIndex.length)
		{
			throw new Exception("invalid  formation of Rule");	
		}
		if(weights==null ||weights.length!=antecedants.length)
		{
			this.useWeights=false;
		}
	}
	public static void main(String[] args) 
	{

	}
	
	
	
	/**
	 * @return the weights
	 */
	public float[] getWeights()
	{
		return weights;
	}
	/**
	 * @param weights the weights to set
	 * @throws Exception 
	 */
	public void setWeights(float[] weights ) throws Exception 
	{
		this.weights = weights;
	}
	
	
	
	/**
	 * @return the useWeights
	 */
	public boolean isUseWeights()
	{
		return useWeights;
	}
	/**
	 * @param useWeights the useWeights to set
	 * @throws Exception 
	 */
	public void setUseWeights(boolean useWeights) throws Exception
	{
		if(useWeights) //if we want to specify true , there should be accompanied by a valid weights vector.
		{
			if(this.weights==null ||this.weights.length!=antecedants.length)
			{
				this.useWeights=false;
				this.weights=null;
				throw new Exception("illegal weights");
			}
		}
		this.useWeights = useWeights;
	}
	public String getConsequent()
	{
		return consequent;
	}
	public void setConsequent(String consequent) 
	{
		this.consequent = consequent;
	}
	/**
	 * @param entry
	 * @return the average weight of the conditions that hold, 0 if none holds
	 */
	public float evaluate(VcfEntry entry)
	{
		float val=0;
		int count=0;
		Condition condition;
		this.heldIndex=this.consequentIndex.clone();
		for(int j=0;j<this.antecedants.length;j++)
		{
			 condition = this.antecedants[j];
			boolean ruleEval=false;
			try 
			{
				ruleEval = evaluate(condition,entry);
			} catch (Exception e) 
			{
				// A condition that throws counts as not holding.
				e.printStackTrace();
			}
			if(ruleEval==false)
			{
				// Only this entry's copy is cleared, so the next entry starts from every slot.
				this.heldIndex[j]=-1;
				
			}
			else
			{
				val+=this.weights[j];
				count++;
			}
		}
		if(count ==0)
		{
			return 0;
		}
		// Example: weights {0.4, 0.4, 0.4} with two conditions holding give 0.8 / 2 = 0.4.
		return val/count;
	}
	
	/**
	 * @param condition
	 * @param entry
	 * @return
	 */
	public boolean evaluate(Condition condition, VcfEntry entry) 
	{
		FieldIterator fieldIterator = new FieldIterator();
		fieldIterator.reset();
		// When the iterator's type is -2 the result is the AND of all passes, otherwise the OR.
		// The loop stops as soon as the outcome is fixed.
		boolean evalueAll = true, evalueAny = false;
		do {
			boolean eval = condition.eval(entry);
			evalueAll &= eval;
			evalueAny |= eval;
			if (fieldIterator.getType() == -2 && !evalueAll) return evalueAll; // one false value decides "all"
			if (fieldIterator.getType() == -1 && evalueAny)	return evalueAny; // No need to iterate over other values
			if (!fieldIterator.hasNext()) break;
			fieldIterator.next();
			}while (true);
			return fieldIterator.getType() == -2 ? evalueAll : evalueAny;
	}
	/**
	 * @return the first consequent index that was not cleared, or -1
	 */
	public int getConsequentIndex()
	{
		// Slot 0 belongs to the first antecedent, which in rules built by SureCallRulesFactory is
		// the impact condition.
		Integer[] slots=this.heldIndex==null?this.consequentIndex:this.heldIndex;
		for(int i=0;i<slots.length;i++ )
		{
			if(slots[i]!=-1) return slots[i];
		}

		return -1;
	}
	/**
	 * @param consequentIndex
	 */
	public void setConsequentIndex(Integer[] consequentIndex)
	{
		this.consequentIndex=consequentIndex;
		this.heldIndex=null;
	}
	
}
