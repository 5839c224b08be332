/*
 * Round-trips a contact wrapper through in-memory Java serialization and reads back a phone value
 * nested inside its contact list. The read succeeds only if every object reachable from the
 * wrapper serializes.
 */
package com.pelrofen.camcard.contactsync.data;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The wrapper of synced contacts goes whole through serialization, as into an intent or a bundle. */
public class ContactSyncDataBeanTest {

    @Test
    public void aWrapperHoldingAContactSerializes() throws Exception {
        ContactSyncData contact = new ContactSyncData();
        ContactSyncNameData name = new ContactSyncNameData();
        name.setFirst("Ada");
        contact.setName(name);
        contact.getPhone().add(new ContactSyncPhoneData(ContactSyncPhoneData.SUBTYPE_HOME, "123"));
        ContactSyncDataBean bean = new ContactSyncDataBean();
        bean.setData(new ArrayList<>(List.of(contact)));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Any non-serializable member reachable from the wrapper throws here, before the assertion
        // is reached.
        new ObjectOutputStream(bytes).writeObject(bean);
        ContactSyncDataBean back = (ContactSyncDataBean) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("123", back.getData().get(0).getPhone().get(0).getValue());
    }
}
