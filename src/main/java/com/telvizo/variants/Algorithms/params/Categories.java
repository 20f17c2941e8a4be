package com.telvizo.variants.Algorithms.params;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Category names in insertion order, each with its attribute list; the map passed in is stored by
 * reference.
 */
public class  Categories {
    private LinkedHashMap<String, List<String>> categories = new LinkedHashMap<String,List<String>>();
    public  Categories(LinkedHashMap<String, List<String>> categories){
    	this.categories=categories;
    }
    
    
    public List<String> getCategory(int n){
    	return new ArrayList<List<String>>(this.categories.values()).get(n);
    }
    
    //builds a quoted expression of the form "attribute1|attribute2|attribute3" from the category's attributes
    public String getExpressionForCategory(String category) throws Exception{
    	// A name present with a null list passes this check and is rejected by the next one.
    	if(!categories.containsKey(category))
           throw(new Exception("category name not found in " +
        		"categories, please set the categories before calling"));
    	List<String> attributes=categories.get(category);
    	if(attributes==null || attributes.isEmpty())
            throw(new Exception(" no attributes for category"+category));
    	StringBuffer sb=new StringBuffer();
    	sb.append("\"");
    	sb.append(attributes.get(0));
    	// For example, ["a","b","","d"] gives "a||d" in quotes, and a one-attribute list
    	// gives only its attribute in quotes.
    	for(int i=1;i<attributes.size();i++){
    		sb.append("|");             //null or empty values leave only the separator
    		String value=attributes.get(i);
    		if(value==null || value.isEmpty())
    		continue;
    		sb.append(value);
    		
    	}
    	sb.append("\"");
    	return sb.toString().trim();
    }
    
    //return the number of categories
    public int NumberofCategories(){
    	return this.categories.keySet().size();
    }
    
    //currently returns an empty map
    public HashMap<String,String> getExpressions(){
    	HashMap<String,String> expressions=new HashMap<String,String>();
    	return expressions;
    }


	public LinkedHashMap<String, List<String>> getCategories() {
		return categories;
	}


	public void setCategories(LinkedHashMap<String, List<String>> categories) {
		this.categories = categories;
	}

}
