import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

import GalveLio.CodeSignTlv;
import GalveLio.SignFile;

/**
 * Signs a bash or ELF file: sets its timestamp, signs its binary with SHA256withRSA using the
 * key and certificate of a PKCS12 keystore, attaches the certificate and signature records, and
 * reads the written file back.
 *
 * java -cp CLASSES examples/SignStub.java IN KEYSTORE PASSWORD OUT
 */
public class SignStub {
    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: SignStub IN KEYSTORE PASSWORD OUT");
            System.exit(2);
        }
        SignFile signFile = new SignFile();
        signFile.Open(args[0]);
        signFile.SetTimestamp(System.currentTimeMillis() / 1000);

        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        String alias = keyStore.aliases().nextElement();
        byte[] cert = keyStore.getCertificate(alias).getEncoded();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign((PrivateKey) keyStore.getKey(alias, password));
        signer.update(signFile.GetBinary());
        byte[] signature = signer.sign();

        ByteBuffer tlv = ByteBuffer.allocate(16 + cert.length + signature.length);
        tlv.putInt(CodeSignTlv.TYPE_CERTIFICATE).putInt(cert.length).put(cert);
        tlv.putInt(CodeSignTlv.TYPE_SIGNATURE).putInt(signature.length).put(signature);
        signFile.SetTlv(tlv.array());
        signFile.Write(args[3]);

        signFile.Open(args[3]);
        System.out.println(args[3] + ": binary " + signFile.GetBinary().length + " bytes, TLV "
                + signFile.GetTlv().GetCodeSignTlv().length + " bytes, timestamp " + signFile.GetTimestamp());
    }
}
