import com.cisco.csdm.secinsp;
import com.cisco.csdm.secinsp_4_6_2_1;
import com.cisco.csdm.secinsp_5_2_1_0;

/**
 * Opens the inspector dialog for a device address, as the device manager does, and prints whether
 * OK was pressed and the signatures chosen.
 *
 * java -cp 003_csdm/target/classes:004_csdm/target/classes examples/SecinspDialog.java 5.2.1.0 ADDRESS
 */
public class SecinspDialog {
    public static void main(String[] args) {
        if (args.length != 2 || !(args[0].equals("5.2.1.0") || args[0].equals("4.6.2.1"))) {
            System.err.println("usage: SecinspDialog 5.2.1.0|4.6.2.1 ADDRESS");
            System.exit(2);
        }
        secinsp dialog = args[0].equals("5.2.1.0") ? new secinsp_5_2_1_0(args[1]) : new secinsp_4_6_2_1(args[1]);
        boolean ok = dialog.showDialog(null);
        System.out.println("OK pressed: " + ok);
        System.out.println(dialog.toString());
        System.exit(0);
    }
}
