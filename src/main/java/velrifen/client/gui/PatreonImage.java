/*
 * Supplies a 32 by 32 texture whose image bytes are built into the class, exposed through the one
 * shared PATREON_PIC. loadImage turns the string into bytes through BigInteger, reads them as a
 * NativeImage and copies a 32 by 32 region into this texture's id, and m_6704_ runs that same load
 * again.
 */
package velrifen.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.TextureUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.server.packs.resources.ResourceManager;

public class PatreonImage extends AbstractTexture {
    public static final AbstractTexture PATREON_PIC = new PatreonImage();
    /**
     * Must remain a valid base-36 number, sign included, since loadImage parses it with new
     * BigInteger(..., 36), which throws NumberFormatException on any other character.
     */
    private static final String PATREON_IMAGE = "-193rqy3mrgbhbhak25nzz4doeomkho1dww4yfrfaana7db5decgbmjasawr87a3pffqffn2k8816xxghljeez86z7q6o1r4c5yqgvumf4991s9peuwl0a9xjnxqjvxjcj6a8t3nyp70clgrr9b4r68168gtyapy9x14hp9e2j0xzhhyxwt6m3p7f2nfy9o60v8uc0671apv8ov25vfle8luv1u5t2vrj7n5ervtkazbcl27odam45uhszu5p99tov9t9d7br8wdn3sany8okydp0f2gmcp22jihqp2ykyuwjarvp4viv1dxeholfgnewuqqg9sav5oprsr5gpq8ux98vd8rdx9rrfxox9geq56kim2ohx1hcxj0dlj95xc1x39cewua7f4pmel4o8661odq6hn7qybs4xx2de74vn9o086c8h5vqxzx5k3pya4f51hv00zqvabdztv5zw6o6k5zucuw48q2bl8cwzplu2y2me2gr6pwh0cj9pcd8piysetru6nn276qrh6o5ba9jgczhnbfjx1mwqaedeql25h0yq64nbmc34f9kiptmmiz0bfqw6impw472scbzj8819nxjrvhy5b334jmrxll2j51138k7ynvrea6hn1aqf6qml9m4reg3u0q9r2v0wunv8rs4mi4nzux65sbb3k8uptmwozt8lxf3ezxwh9fgpkc2hc27g69xhqgh2nga0fnnk2o0lz60mhkeejq9xrp3xwzc0lwvbosonrayxvvwzxdr33u4o3oy8x11uel86m6zi4wco6t9hvukie9imtm1r32m4dyxgr5jhk6koh6fuar7v2ars6xdijqmvbknge8h18prx9k50rnl850n3zma6xk0nttb5jp43enti2lpz0nlxukzhr6lcrbtqohkfqephhpl5673okyjicvd29myeoz5xnizpip8u4uzzdebfh6vrv6l03l3w0jim7ib3asku6mqhw21cse4hwlvbtgw68e7u5242aba0kuzjtp0cmndcg15vpyv13n8rhdvbtm8nhlygxlysfsqm03ztxqutqpdy1g9qepz8zl42yxgitpo0wwxed9bbmscv0q3itixtqva5x0kit9f6019ge6nt82phqenchwisyhftt8jn2rzwt7pmqkaem6b706spqgf8m31a0lake3z5p26188nu6n1byzac4h4bilkphs8wow339q2otcv3ygt4az944pt7i0o453yweiusptf2yxojodn5quoghg9rlpssj6kujuareaty0zjhr4z2zjmm69tlufyh5aaarpzjtcf8htpmy0l784n0kbd2g87q793ivie0oth4ewrbqudnn3ewl69dencusewmgjmbnvay7iuzzhff2vz54nzj3uxhtelrbfry1ac7wzp0yi3p7j01max3qonktu4tgiwttei6hh5czqrmeufc81b1km38c6o9707y5q5j8ywx2f6pc1q16e9ir828foesx2vpvyngls54z57sjtgb5s29fcr8a5fjw01xkx41drx38ept9lwim79u224mxj474n4h9caoj0q1a1afs51267xaxzkch23o3g645yt60c1iz7m9dkg264x49ul6upxnb227d88w29zke0e19fivya83432im";

    /**
     * Exceptions from loadImage are caught here, so building PATREON_PIC does not fail class
     * loading; the texture is then left in whatever state the failed load reached.
     */
    private PatreonImage() {
        try {
            loadImage();
        }
        catch (Exception e) {}
    }

    @Override
    public void m_6704_(ResourceManager manager) throws IOException {
        this.loadImage();
    }

    public void loadImage() throws IOException {
        this.m_117966_();
        // The 32 by 32 size set up here matches the width and height passed to the copy below.
        TextureUtil.m_85287_(this.m_117963_(), 0, 32, 32);
        // The whole string is read as one base-36 number, and its toByteArray form becomes the
        // image stream; an IOException from reading it leaves loadImage.
        NativeImage img = NativeImage.m_85058_(new ByteArrayInputStream(new BigInteger(PATREON_IMAGE, 36).toByteArray()));
        img.m_85003_(0, 0,0, 0, 0, 32, 32, false, true);
    }
}
