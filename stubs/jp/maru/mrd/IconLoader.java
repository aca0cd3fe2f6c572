// Stand-in for the icon ad SDK's IconLoader: an ad service is not rebuilt here.
package jp.maru.mrd;

public class IconLoader<T> {
}
