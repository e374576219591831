package com.fennevio.dvdprofiler.Interface.ProfileView;

//*** A single row in the features and details list
class FeatureItem
{
	final FragmentFeaturesList featuresList;
	public boolean isHeader;
	public String text;
    public int iconId;
    public FeatureItem(FragmentFeaturesList list, boolean isHeader, String text, int iconId)
    {
    	featuresList = list;
        this.isHeader = isHeader;
        this.text = text;
        this.iconId = iconId;
    }
}
