/*
 * Callback that receives the converters found by a discovery; NO_OP2 forwards to
 * ListenerDispatcher.dispatchDevicesFound, which does nothing with the list.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import java.util.List;

public interface DiscoveryListener {

   DiscoveryListener NO_OP2 = new DiscoveryListener() {
      @Override
      public void onDevicesFound(List<ConverterInfo> list) {
          ListenerDispatcher.dispatchDevicesFound(this, list);
      }

   };

   void onDevicesFound(List<ConverterInfo> list);

}
