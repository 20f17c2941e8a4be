/*
 * Adapts the annotation-file annotator to design files: for a VCF entry it reads only overlapping
 * markers whose end equals the entry's end and fills columns by 1-based index. Index 10 is
 * computed from the variant's quality. Index 8 is reduced to g., c. and p. notation by parseHGVS.
 * Index 7 is reduced to a formatted number taken after "=". Values from several matching markers
 * are merged as distinct comma items, and the method returns null when nothing was found.
 */
package com.telvizo.mutation.steps.filebasedAnnotations;

import ca.mcgill.mcb.pcingola.interval.GenericMarker;
import ca.mcgill.mcb.pcingola.interval.Marker;
import ca.mcgill.mcb.pcingola.interval.Markers;
import ca.mcgill.mcb.pcingola.vcf.VcfEntry;

import java.text.DecimalFormat;
import java.util.HashMap;

public class FileBasedDesignAnnotator extends FileBasedAnnotationFileAnnotator  {
	
	@Override
	public String[] getAnnotations(VcfEntry vcfEntry) {
		HashMap<String, String> annotationData = new HashMap<String, String>();
		String rsId = null;
		
		Markers intersectMarkers = null;
		// Locks the shared predictor so that concurrent callers run intersects on it one at a
		// time.
		synchronized (snpEffectPredictor) {
			intersectMarkers = snpEffectPredictor.intersects(vcfEntry);
		}
		
		if ( intersectMarkers.size() > 0) {
			for (Marker markerObj : intersectMarkers) {
				// Markers that overlap but end elsewhere are ignored, which limits matches to
				// records ending at the variant's end.
				if(markerObj.getEnd() == vcfEntry.getEnd())
				{
					String[] annotationValuesColumn = null;
					GenericMarker dbSNPMarker = (GenericMarker) markerObj;
					// Unlike the parent class, each matching marker replaces the id, so the last
					// match wins.
					rsId = dbSNPMarker.getId();
					annotationValuesColumn = dbSNPMarker.getLine().split("\t");
					
					for (Integer index : annotationColumnsMap.keySet()) {
						String annotationCol = "";
						String dataRow = "";
						annotationCol = annotationColumnsMap.get(index);
						// Index 10 reads nothing from the file; its value comes from the variant's
						// quality.
						if(index == 10)
						{
							dataRow = AddPValue(vcfEntry);
						}
						else if(annotationValuesColumn.length >= index)
						{
							// Indices here are 1-based, so index 7 reads cell 6 of the line.
							dataRow = annotationValuesColumn[index-1];
							if(dataRow == null || dataRow.isEmpty() || dataRow.equalsIgnoreCase("@"))
							{
								continue;
							}
							if(index == 8)
							{
								dataRow = parseHGVS (annotationValuesColumn[index-1]);
							}
							if(index == 7)
							{
								// Keeps the text before the first "/", then the part after "=":
								// "AF=0.12345/x" gives "0.123", "AF=2" gives "2", and a
								// non-numeric "AF=abc" gives "abc". A cell with no "=" keeps its
								// first "/" part.
								String[] data = annotationValuesColumn[index-1].split("/");
								dataRow = annotationValuesColumn[index-1];
								if(data.length >= 1)
								{
									dataRow = data[0];
									data = dataRow.split("=");
									if(data.length >= 2 && data[1] != null && !data[1].isEmpty())
									{
										Double val=null;
										try {
											val = Double.valueOf(data[1]);
										} catch (NumberFormatException e) {
											// non-numeric values are kept as they are
										}
										if(val != null && val != Math.floor(val))
											dataRow = new DecimalFormat("0.000").format(val);
										else
											dataRow = data[1].toString();
									}
								}
									
							}
							
							
							// logic to append the data for duplicate entry 
							if(annotationData.get(annotationCol) != null)
							{
								// Adds each comma item of the new row unless it is already
								// present, ignoring case: stored "a,b" with new "B,c" becomes
								// "a,b,c".
								String existingRecord = annotationData.get(annotationCol);
								for(String item : dataRow.split(",")) {
								String[] strArray = existingRecord.split(",");
								boolean flag = false;
								for(String str : strArray) {
									if(str.equalsIgnoreCase(item))
									{
										flag = true;
									}
								}
								
								if(!flag)
								{
									StringBuilder builder = new StringBuilder(existingRecord);
									builder.append(",");
									builder.append(item);
									existingRecord = builder.toString();
								}
								}
								dataRow = existingRecord;
							}
							
						}
						// An index beyond the line length leaves the row empty, so nothing is
						// stored for that column.
						if(!dataRow.isEmpty())
							annotationData.put(annotationCol, dataRow);
					}
				}
			}
		}
		
		String[] collatedData = new String[getAnnotatedColumns().length];
		
		int annotationCount = 0;
		boolean isdataAdded = false;
		// The id fills slot 0 only when one was found; otherwise the loop starts at 0 and looks up
		// the "rsId" header by name like any other column.
		if(RSIDFlag && rsId != null)
		{
			collatedData[annotationCount++] = rsId;
			isdataAdded = true;
		}
		
		for (int i = annotationCount; i < getAnnotatedColumns().length; i++) {
			String dataRow = annotationData.get(getAnnotatedColumns()[i]);
			if(dataRow != null && !dataRow.trim().isEmpty())
			{
				isdataAdded = true;
				collatedData[i] = dataRow;
			}
		}
		// Returns null rather than an all-null array, so callers can skip entries with no design
		// data.
		if(!isdataAdded)
			return null;
		
		return collatedData;
	}
	
	/**
	 * From a comma list, keeps the first ":g." item and the first ":c." item, and joins all ":p."
	 * items with "|", turning "=" into "~"; a kept item holding "del" or "ins" becomes "indel". The
	 * result always has two commas, e.g.
	 * "NC:g.5A>T,NM:c.3A>T,NP:p.K1=" gives "NC:g.5A>T,NM:c.3A>T,NP:p.K1~", and nothing matched
	 * gives ",,".
	 */
	protected String parseHGVS(String hgvString)
	{ 
		String[] strArray = hgvString.split(",");
		String cValue = "",gValue = "", pValue="";
		if(strArray != null && strArray.length > 0)
		{
			for (int i = 0; i < strArray.length; i++) {
				String tStr = strArray[i];
				
				if(tStr.indexOf(":g.") != -1 && gValue.isEmpty())
				{
					if(tStr.indexOf("del") != -1 || tStr.indexOf("ins") != -1)
						tStr = "indel";
					gValue = tStr;
				}
				else if(tStr.indexOf(":c.") != -1 && cValue.isEmpty())
				{
					if(tStr.indexOf("del") != -1 || tStr.indexOf("ins") != -1)
						tStr = "indel";
					cValue = tStr;
				}
				else if(tStr.indexOf(":p.") != -1)
				{
					if(!pValue.isEmpty())
						pValue = pValue+"|";
					if(tStr.indexOf("=") != -1)
						tStr = tStr.replaceAll("=", "~");
					
					if(tStr.indexOf("del") != -1 || tStr.indexOf("ins") != -1)
						tStr = "indel";
					pValue = pValue+tStr;
				}
			}
		}
		
		return gValue+","+cValue+","+pValue;
	}
	/**
	 * Turns the Phred quality Q into a probability 10^(-Q/10); Q = 20 gives "0.01" and Q = 0 gives
	 * "1.0".
	 */
	protected String AddPValue(VcfEntry vcfEntry)
	{
		
		
		return Double.toString(Math.pow(10.0, -1.0 * vcfEntry.getQuality() / 10.0));
	}
	
}
