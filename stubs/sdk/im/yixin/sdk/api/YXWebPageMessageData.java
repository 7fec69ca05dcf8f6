// Stand-in for the messenger SDK's web-page message body: lets the app's code run; it only holds
// the address.
package im.yixin.sdk.api;

/**
 * Body of a shared message that links to a web page.
 */
public class YXWebPageMessageData {
	public String webPageUrl;
}
