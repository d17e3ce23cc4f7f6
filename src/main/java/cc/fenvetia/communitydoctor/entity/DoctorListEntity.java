/*
 * Plain holder of four display strings for one doctor row; the constructor sets each field once,
 * and the fields stay public and reassignable.
 */
package cc.fenvetia.communitydoctor.entity;

/**预约挂号医生*/
public class DoctorListEntity {
	public String doctorImage;
	public String doctorName;
	public String doctorPostion;
	public String doctorSubject;

	public DoctorListEntity(String doctorImage, String doctorName, String doctorPostion, String doctorSubject) {
		this.doctorImage = doctorImage;
		this.doctorName = doctorName;
		this.doctorPostion = doctorPostion;
		this.doctorSubject = doctorSubject;
	}
}
