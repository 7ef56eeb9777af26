/**
 * The player's options, kept in record 1 of RMS_CONFIG_DREAM. An option is on until the record
 * says otherwise.
 */
public final class Settings{

	public static byte[] options=new byte[32];

	public static final boolean isEnabled(int option){

		return options[option]==0;

	}

}
