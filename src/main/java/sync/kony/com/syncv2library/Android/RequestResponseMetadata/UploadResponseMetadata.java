package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

/**
 * The status of a server's upload reply: "opstatus" 0 for success, else "errmsg" tells why.
 */
public class UploadResponseMetadata {
	/**
	 * Any non-zero value makes checkForErrorsInMetadata throw.
	 */
	public int opstatus;
	public String errmsg;
}
