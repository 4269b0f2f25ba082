package kr.co.callalin.toy.api.result.model;

/**
 * A banner. landType and imgLandType: 0 opens landURL (imgLandURL) in the browser, 2 does
 * nothing, 3 opens it in the board web view, any other hands landInfo (imgLandInfo) to the game.
 */
public class NXToyBanner
{
	public int sn;
	public String title;
	public String imgURL;
	public int landType;
	public String landURL;
	public String landInfo;
	public int imgLandType;
	public String imgLandURL;
	public String imgLandInfo;
}
