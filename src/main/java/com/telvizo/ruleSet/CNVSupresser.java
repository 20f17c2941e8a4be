package com.telvizo.ruleSet;

import ca.mcgill.mcb.pcingola.interval.GenericMarker;
import ca.mcgill.mcb.pcingola.interval.Marker;
import ca.mcgill.mcb.pcingola.interval.Markers;

import com.telvizo.copynumber.entities.StreamBed;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.utility.Messages;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Suppresses copy-number segments either by matching track annotations or by a sorted list of
 * suppression rules.
 */
public class CNVSupresser<T> extends SNPVariantSupresser<T> {

	private boolean considerType = false;

	public CNVSupresser(List<T> variantList, Set<RuleEntry> cnvAutoSuppress, String selectedTrackName, String selectedTrackPath,
			int percentage, boolean considerType) {
		super(variantList, cnvAutoSuppress, selectedTrackName, selectedTrackPath, percentage);
		this.considerType = considerType;
	}

	/**
	 * This method implements the Annotated Based suppression
	 */
	@Override
	protected boolean applySupressionTrackRule(boolean suppression, T variant) {
		StreamBed segVariant = (StreamBed) variant;
		boolean isAutoSuppress = false;
		if (annotator == null || segVariant.getChr() == null)
			return false;
		Marker mk = new Marker(null, (int) segVariant.getStart(), (int) segVariant.getStop(), 45, null);
		Markers markers = annotator.getIntersectingIntervals(mk, segVariant.getChr(), suppression);
		if (markers != null && !markers.isEmpty()) {
			if (suppression) {
				isAutoSuppress = allowSuppress(segVariant, markers);
			} else {
				isAutoSuppress = true;
			}
		}
		return isAutoSuppress;
	}

	/**
	 * Implements Rule Base supression
	 */
	@Override
	protected boolean supressionRulesFromRuleSet(T variant) {
		StreamBed segVariant = (StreamBed) variant;
		if (segVariant.getChr() == null) {
			return false;
		}
		RuleEntry checkEntry = new RuleEntry(ActionName.SUPPRESS.getActionName(), null);
		checkEntry.setChr(segVariant.getChr());
		checkEntry.setStart((int) segVariant.getStart());
		checkEntry.setStop((int) segVariant.getStop());
		String type = "";
		switch (segVariant.getType()) {
		case 1:
			type = Messages.getMessage(152073);
			break;
		case -1:
			type = Messages.getMessage(152074);
			break;
		case 0:
			type = Messages.getMessage(152075);
			break;
		}
		checkEntry.setType(type);
		if (autoSuppressVariants == null || autoSuppressVariants.isEmpty()) {
			return false;
		} else {
			int index = Collections.binarySearch(autoSuppressVariants, checkEntry, new SearchOverlappingIntervalsComparator());
			if(index>=0)
				return true;
		}
		return false;
	}

	/**
	 * Checks whether any of the given markers overlaps the segVariant by at least the overlap percentage and, when
	 * considerType is set, also matches its type.
	 * 
	 * @param segVariant
	 * @param markers
	 * @return
	 */
	private boolean allowSuppress(StreamBed segVariant , Markers markers) {
		boolean isSuppress = false;
		int typeColumn = annotator.getTypeColumn();

		// One qualifying marker is enough to suppress the segment.
		for (Marker marker : markers.getMarkers()) {
			GenericMarker bedMarker = null;
			if (marker instanceof GenericMarker) {
				bedMarker = (GenericMarker) marker;
			}
			boolean markerSuppress = false;
			// check the overlap with above intersect interval,
			// only an overlap at or above the threshold can suppress
			if (getOverlapPercent(bedMarker.getStart(), bedMarker.getEnd(), (int)segVariant.getStart(), (int)segVariant.getStop()) >= overlapPercentage) {
				// if considerType is true then check for the type
				if (considerType) {
					markerSuppress = considerTypeForSupression(segVariant, typeColumn, bedMarker);
				} else {
					markerSuppress = true;
				}
			}
			isSuppress = isSuppress || markerSuppress;
		}
		return isSuppress;
	}

	/**
	 * Method consider type for supression in the input sample and annotated input file. Ignore the case in type given i.e it will convert upper case and
	 * then compare. Consider Type for supression plays role when consider type is true and type is defined in annotation file And it is one of
	 * GAIN/LOSS/LOH. It will ignore type given in any case, if it is not one of GAin, loss,loh
	 * 
	 * @param segVariant
	 * @param typeColumn
	 * @param marker
	 * @return
	 */
	private boolean considerTypeForSupression(StreamBed segVariant, int typeColumn, GenericMarker marker) {
		// No type column, or an annotation type other than GAIN, LOSS or LOH, suppresses
		// regardless of type. An empty type on either side never suppresses.
		String line;
		line = marker.getLine();
		boolean isSuppress = false;
		String typeInFlagged = getTypeStr(segVariant.getType());
		if (typeColumn != -1) {
			String typeInISV = null;
			String[] split = line.split("\t");
			if (split.length > typeColumn + 3) {
				// The 3 skips chr, start and end, because typeColumn counts only annotated
				// columns.
				typeInISV = split[typeColumn + 3];
			}
			if (typeInISV == null || typeInISV.isEmpty() || typeInFlagged == null || typeInFlagged.isEmpty()) {
				return false;
			} else if (isValidVariantType(typeInISV)) {
				// typeInISV
				if (typeInISV.toUpperCase().equals(typeInFlagged.toUpperCase())) {
					isSuppress = true;
				} else {
					isSuppress = false;
				}
			} else {
				isSuppress = true;
			}
		} else {
			isSuppress = true;
		}
		return isSuppress;
	}

	/**
	 * Overlap as a truncated percentage of the second interval's length. For example, 100–300
	 * against 200–400 gives 100/200 = 50. Disjoint intervals give negative values. A zero-length
	 * second interval yields 0 or Integer.MAX_VALUE through the double division.
	 */
	private int getOverlapPercent(int alignmentInterval1Minpos, int alignmentInterval1MaxPos, int alignmentInterval2MinPos, int alignmentInterval2MaxPos) {
		long intervalStartPosition = Math.max(alignmentInterval1Minpos, alignmentInterval2MinPos);
		long intervalEndPosition = Math.min(alignmentInterval1MaxPos, alignmentInterval2MaxPos);
		long annotationIntervalLenghth = intervalEndPosition - intervalStartPosition;
		long sampleFlaggedInterval = (alignmentInterval2MaxPos - alignmentInterval2MinPos);
		return ( Double
				.valueOf(( (double) (annotationIntervalLenghth) / (double) sampleFlaggedInterval * 100.0)).intValue());
	}

	private boolean isValidVariantType(String typeInISV) {
		String typeGain = getTypeStr(1).toUpperCase();
		String typeLoss = getTypeStr(-1).toUpperCase();
		String typeLOH = getTypeStr(0).toUpperCase();
		typeInISV = typeInISV.toUpperCase();
		if (typeInISV.equals(typeGain) || typeInISV.equals(typeLoss) || typeInISV.equals(typeLOH)) {
			return true;
		}
		return false;
	}

	private String getTypeStr(int type) {
		String typeStr = "";
		switch (type) {
		case 1:
			typeStr = "GAIN";
			break;
		case 0:
			typeStr = "LOH";
			break;
		case -1:
			typeStr = "LOSS";
			break;
		}
		return typeStr;
	}

	/**
	 * Unknown strings map to 0, the same code as LOH.
	 */
	private int getTypeInt(String type) {
		int typeInt = 0;
		switch (type) {
		case "GAIN":
			typeInt = 1;
			break;
		case "LOSS":
			typeInt = -1;
			break;
		case "LOH":
			typeInt = 0;
			break;
		}
		return typeInt;
	}

	/**
	 * Comparator class that compares the overlapping of the ignore list and inputed copynumber.
	 * 
	 *
	 */
	class SearchOverlappingIntervalsComparator implements Comparator<RuleEntry> {

		@Override
		public int compare(RuleEntry ruleObject1, RuleEntry ruleObject2) {
			if(ruleObject1 == null || ruleObject2 == null)
				return -1;
			
			// if overlap matches then return 0
			int overlapPercent = getOverlapPercent(ruleObject1.getStart(),ruleObject1.getStop(), ruleObject2.getStart(), ruleObject2.getStop());
			
			String chr1 = ruleObject1.getChr();
			String chr2 = ruleObject2.getChr();
			String type1 = ruleObject1.getType();
			String type2 = ruleObject2.getType();
			
			if (chr1 != null && !chr1.isEmpty() && chr2 != null && !chr2.isEmpty() && chr1.equals(chr2) && type1.equals(type2) && overlapPercent >= overlapPercentage)
				return 0;

			int val1 = 0, val2 = 0, diff = 0;
			String chrNumber1 = ruleObject1.getChr().toLowerCase();
			String chrNumber2 = ruleObject2.getChr().toLowerCase();

			// Chromosomes are ordered numerically, then X=23, Y=24 and M=25. Any other name must
			// parse as a number after "chr", or parseInt throws.
			if (chrNumber1.equalsIgnoreCase("chrx"))
				val1 = 23;
			else if (chrNumber1.equalsIgnoreCase("chry"))
				val1 = 24;
			else if (chrNumber1.equalsIgnoreCase("chrm"))
				val1 = 25;
			else
				val1 = Integer.parseInt(chrNumber1.replaceFirst("chr", ""));

			if (chrNumber2.equalsIgnoreCase("chrx"))
				val2 = 23;
			else if (chrNumber2.equalsIgnoreCase("chry"))
				val2 = 24;
			else if (chrNumber2.equalsIgnoreCase("chrm"))
				val2 = 25;
			else
				val2 = Integer.parseInt(chrNumber2.replaceFirst("chr", ""));

			// if the value of v1-v2 (after comparing chromosome ) is 0 then compare start point
			diff = val1 - val2;

			if (diff == 0)
				diff = ruleObject1.getStart() - ruleObject2.getStart();
			// if the value of p1-p2 (after comparing start point of interval) is 0 then compare end point of interval
			if (diff == 0)
				diff = ruleObject1.getStop() - ruleObject2.getStop();
			
			if (diff == 0)
				diff = getTypeInt(type1) - getTypeInt(type2);
			return diff;
		}
	}

}
