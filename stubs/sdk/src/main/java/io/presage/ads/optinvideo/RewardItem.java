// Stand-in for Presage/Ogury's opt-in video reward; the callers read nothing from it.
package io.presage.ads.optinvideo;

public class RewardItem {
}
