package cn.belnovia.widget.moreChoicePhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * The local paths of the pictures picked for the post being written (friend circle or market).
 * The publishing screens reset it when they open and keep it index-aligned with their grid.
 */
public class Bimp {

	public static List<String> drr = new ArrayList<String>();
}
