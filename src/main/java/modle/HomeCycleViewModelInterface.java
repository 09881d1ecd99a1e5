/*
 * Callback that receives the banner list parsed by HomeCycleViewModelRequest.
 */
package modle;

import java.util.List;

public interface HomeCycleViewModelInterface {
     void passHomeCycleViewModels(List<HomeCycleViewModel.ResultBean.DataBean> homeCycleViewModels);
}
