// Stand-in for the update check service that the main menu asks: it answers the latest version
// code of the package named in app_name from versions.json.
const express = require('express');
const versions = require('./versions.json');

module.exports = function update() {
  const router = express.Router();
  router.get('/broadcast_api.php', (req, res) => {
    res.json({ p_value: versions[req.query.app_name] || 0 });
  });
  return router;
};
