/*
 * Holds the title, body, ending text and image location of one video list item, filled only
 * through the four-argument constructor.
 */
package cc.fenvetia.communitydoctor.entity;

public class VideoListEntity extends BaseEntity{
	private static final long serialVersionUID = 6171692089230747577L;
	public String videoTitleStr;
	public String videoBodyStr;
	public String videoEndStr;
	public String imageUrl;

	public VideoListEntity() {
		super();
	}

	/**
	 * Values are stored exactly as given, with no checks, so any of them may be null.
	 */
	public VideoListEntity(String videoTitleStr,String videoBodyStr,String videoEndStr,String imageUrl) {
		super();
		this.videoTitleStr = videoTitleStr;
		this.videoBodyStr = videoBodyStr;
		this.videoEndStr = videoEndStr;
		this.imageUrl = imageUrl;
	}

	// 不解析json，始终返回空对象
	public static VideoListEntity toObject(String json) {

		return new VideoListEntity();
	}
}
